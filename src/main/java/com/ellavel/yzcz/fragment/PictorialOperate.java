/*
 * Converts between flat lists of Listitem and pages of Pictorial. packing splits a list into
 * chunks of lenght items each, and unboxing flattens pages back into one list, skipping Listitem
 * entries whose isad is "true".
 */
package com.ellavel.yzcz.fragment;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;

import java.util.ArrayList;
import java.util.List;

public class PictorialOperate {
	/**
	 * With 7 items and lenght 3, count is 2, which gives [0,3) and [3,6); the remainder of 1 adds
	 * [6,7), so there are three pages. A lenght of 0 throws ArithmeticException.
	 */
	public static List<Pictorial> packing(List<Listitem> data,int lenght){
		List<Pictorial> drawList=new ArrayList<Pictorial>();
		int len=data.size();
		int count=len/lenght;
		int i=0;
		for (i = 0; i < count; i++) {
			Pictorial p =new Pictorial();
			// Pages built within the same millisecond share the same nid.
			p.nid = System.currentTimeMillis()+"";
			// subList returns views backed by data, so a structural change to data afterwards
			// invalidates them.
			p.piclist = data.subList(lenght*i, lenght*(i+1));
			drawList.add(p);
		}
		int remain=len%lenght;
		if(remain!=0){
			Pictorial p =new Pictorial();
			p.nid = System.currentTimeMillis()+"";
			p.piclist = data.subList(lenght*i, len);
			drawList.add(p);
		}
		return drawList;
	}
	public static  List<Listitem> unboxing(List data){
		int len=data.size();
		List<Listitem> allListitems=new ArrayList<Listitem>();
		for (int i = 0; i < len; i++) {
			// ad entries are skipped
			if((data.get(i) instanceof Listitem) && "true".equals(((Listitem)data.get(i)).isad)){
			}else{
				allListitems.addAll(((Pictorial)data.get(i)).piclist);
			}
		}
		return allListitems;
	}
}
