/*
 * Builds a list fragment of one type through newInstance, and picks its own row layout before the
 * superclass creates the view.
 */
package com.ellavel.yzcz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.yzcz.R;

/**
 * 车语：一位作者的文章列表。类型就是作者的 sa（占位栏目是 "cy"，即全部车语文章），
 * 行、列表头和点击与 SinglerListFragment 相同。
 */
public class ListFragment_cheyu extends SinglerListFragment {

	public static ListFragment_cheyu newInstance(String sa, String parttype) {
		ListFragment_cheyu tf = new ListFragment_cheyu();
		// A fragment the system recreates skips this call; BaseFragment.onCreateView then restores
		// both types from the saved state.
		tf.initType(sa, parttype);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// Set on every creation, including after a recreation, because newInstance does not set
		// it.
		layout_id = R.layout.list_cheyulist;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}
}
