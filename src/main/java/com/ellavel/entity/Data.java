package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页列表数据
 */
public class Data {
	/** 列表项 */
	public List list = new ArrayList();
	/** 列表头：headtype 为 0 时是一个 Listitem，否则是一个 List */
	public Object obj;
	/** -1 没有列表头 */
	public int headtype = -1;
	/** 0 表示没有下一页（服务器的 def） */
	public int loadmorestate = 1;
	/** 评论总数等附加文字 */
	public String date = "";
}
