package com.ellavel.entity;

import java.io.Serializable;

/**
 * 通用列表项（文章、图集、图片、车型、问答、活动……），字段含义随列表而定。
 */
public class Listitem extends AdType implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器id */
	public String nid = "";
	/** 本地唯一标识，由 getMark() 生成 */
	public String n_mark = "";
	/** 所属列表类型 */
	public String sa = "";
	public String title = "";
	public String des = "";
	/** 图片，相对 Urls.main 的路径 */
	public String icon = "";
	public String u_date = "";
	public String author = "";
	public String other = "";
	public String other1 = "";
	/** "qa" 表示问答 */
	public String other3 = "";
	/** 收藏类型："0" 文章，"1" 图片 */
	public String show_type = "";
	/** 列表头占位行为 "true" */
	public String ishead = "";

	/**
	 * 由 sa 和 nid 生成 n_mark（存入数据库，所以必须每次一样）
	 */
	public String getMark() {
		n_mark = sa + "_" + nid;
		return n_mark;
	}

	/**
	 * 两个广告行相等；只有一个是广告时不等；否则 n_mark 非空且相同时相等，
	 * 没有 n_mark 时只和自己相等。list.remove(广告标记) 靠这个删掉广告行。
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Listitem)) {
			return false;
		}
		Listitem other = (Listitem) o;
		boolean ad = "true".equals(isad);
		boolean otherAd = "true".equals(other.isad);
		if (ad || otherAd) {
			return ad && otherAd;
		}
		return n_mark != null && n_mark.length() > 0 && n_mark.equals(other.n_mark);
	}

	@Override
	public int hashCode() {
		if ("true".equals(isad)) {
			return 1;
		}
		if (n_mark != null && n_mark.length() > 0) {
			return n_mark.hashCode();
		}
		return System.identityHashCode(this);
	}
}
