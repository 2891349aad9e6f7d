/*
 * One picture row: an id and its Listitem pictures, both null until set.
 */
package com.ellavel.entity;

import java.util.List;

/**
 * 图库列表的一行图片
 */
public class Pictorial {
	public String nid;
	public List<Listitem> piclist;
}
