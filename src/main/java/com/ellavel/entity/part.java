/*
 * Plain record of one column; part_index defaults to 0 and the strings to null.
 */
package com.ellavel.entity;

/**
 * 栏目（作者、分类），存在 part_list 表
 */
public class part {
	public String part_sa;
	public String part_name;
	public String part_type;
	public int part_index;
}
