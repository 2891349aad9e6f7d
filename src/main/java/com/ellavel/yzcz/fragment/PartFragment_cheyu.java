/*
 * Hosts a scrolling bar of sub-category tabs for one parttype; each tab opens a
 * ListFragment_cheyu. CheyuSecondView reads the tabs from the part_list table and puts a hidden
 * placeholder entry first. A second click on the selected tab switches back to that placeholder.
 * parttype is saved in onSaveInstanceState and restored in onCreateView. main_view is created once
 * and moved into a new LinearLayout on each onCreateView.
 */
package com.ellavel.yzcz.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.baseview.SecondScrollView;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class PartFragment_cheyu extends Fragment {
	private static final String KEY_CONTENT = "PartFragment_cheyu:parttype";
	String parttype;
	public static PartFragment_cheyu newInstance(String type) {// 对象初始化
		PartFragment_cheyu tf = new PartFragment_cheyu();
		tf.init(type);
		return tf;
	}
	CheyuSecondView main_view;
	LinearLayout containers;
	public void init(String type) {
		this.parttype = type;// 表示模块的栏目
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		
		// parttype is restored from saved state only when newInstance did not set it.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {// 为空时从保存的状态中恢复parttype
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// A view that still has a parent cannot be added again, so the old container releases
		// main_view before a new container takes it.
		if(main_view==null){
			main_view = new CheyuSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			main_view.setBackgroundColor(Color.parseColor("#292929"));
			containers.addView(main_view);
			
		}else{
			if(containers!=null)
			containers.removeAllViews();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}
	public class CheyuSecondView extends SecondScrollView{

		public CheyuSecondView(Context context) {
			super(context);
		}

		@Override
		public void initSecondPart() {
			super.initSecondPart();
			second_items.invalidate();
			int i = 0;
			int total = 0;
			for(;i<second_items.getChildCount();i++){
				total += second_items.getChildAt(i).getMeasuredWidth();
			}
			if(total<=PerfHelper.getIntData(PerfHelper.P_PHONE_W)){
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				seccond_allitem.setLayoutParams(params);
			
				second_right.setVisibility(View.INVISIBLE);
				second_left.setVisibility(View.INVISIBLE);
			}
	 }
		@Override 
		public void onFinishInflate() {
			setsecond_HasAnimation(true);
			setsecond_Canscroll(true);
			super.onFinishInflate();
		}
		@Override
		public View getItem(int index, part info) {
			TextView vi = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.second_text, null);
			// The entry whose part_sa equals parttype is the placeholder from getParts; its tab is
			// hidden with zero size.
			if (parttype.equals(info.part_sa)) {
				vi.setVisibility(View.GONE);
				vi.setWidth(0);
				vi.setHeight(0);
			}else{
				vi.setText(info.part_name);
				vi.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			return vi;
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int width, int height) {
			return new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}

		@Override
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(getContext());
			// Hides the move indicator for the placeholder in the same way as its tab.
			if (parttype.equals(info.part_sa)) {
				iv.setVisibility(View.GONE);
				iv.setLayoutParams(new LinearLayout.LayoutParams(0,
						0));
			}else{
				iv.setBackgroundResource(R.drawable.second_banner_move);
			}
			return iv;
		}

		@Override
		public void changeStyle(View current) {
			if (old_item != null && current.getTag().equals(old_item.getTag())) {//如果是当前fragment里面的点击按钮则不去改变样式
			}
		}

		@Override
		public List<part> getParts() {
			// Loads part_list rows whose part_type equals parttype, then puts the placeholder at
			// index 0. If select throws, the empty list above is returned without the placeholder.
			List<part> parts = new ArrayList<part>();
			try {
				parts = DBHelper.getDBHelper().select("part_list", part.class,
						"part_type='" + parttype + "'", 0, 100);
				part p = new part();
				p.part_name = "";
				p.part_type = parttype;
				p.part_sa = parttype;
				parts.add(0, p);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parts;
		}

		@Override
		public void onClick(View v) {
			// Tab tags have the form sa#index, and move items are tagged with the bare index.
			// Clicking the selected tab hides its indicator and switches to the placeholder tagged
			// parts.get(0).part_sa + "#0". Any other tab animates to the move item named after
			// "#", so "abc#3" finds the item tagged "3".
			if (old_item != null
					&& v.getTag().equals(old_item.getTag())) {
				// 当前点击的和上次点击的重复,没必要跳到对应的点,所以要从新定义
				old_move_item.setVisibility(View.INVISIBLE);
				old_move_item = second_move_items
						.findViewWithTag("0");
				old_item = second_items
						.findViewWithTag(parts.get(0).part_sa + "#0");
				changeFragment(old_item);
			}else {
				startSlipAnimation(v,second_move_items.findViewWithTag(v
						.getTag().toString().split("#")[1]));
			}
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			// Each tab's list gets both its own entry and the parent parttype.
			return ListFragment_cheyu.newInstance(fragmentinfo, parttype);
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreateView can restore parttype when the fragment is recreated.
		outState.putString(KEY_CONTENT, parttype);
	}
}
