/*
 * Plain holder of one comment's strings; every field starts as null.
 */
package com.ellavel.entity;

/**
 * 评论
 */
public class Items {
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String other;
	public String u_date;
}
