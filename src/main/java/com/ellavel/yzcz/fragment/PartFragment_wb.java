/*
 * Hosts a SecondScrollView with two fixed tabs and builds a child fragment for each: index 0 gets
 * a WeiboFragment and any other index a WeiboListFragment_qq, both given this fragment's parttype.
 * The tab view is built once and kept in main_view, and each onCreateView wraps it in a fresh
 * LinearLayout. Clicking the second tab while the "p_share_state_settingqq" preference is not true
 * opens a bind dialog, which starts an activity for result with request code 99. A result of 10000
 * with that preference now set replays the tab click through onClick.
 */
package com.ellavel.yzcz.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ellavel.entity.part;
import com.ellavel.wb.WeiboFragment;
import com.ellavel.yzcz.R;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class PartFragment_wb extends Fragment {
	/**
	 * Kept across view recreation so the tabs and their fragments survive; onActivityResult also
	 * clicks through it.
	 */
	WeiboSecondView main_view;
	String parttype;
	private static boolean isBindQQ = true;

	/**
	 * Bundle key under which parttype is saved and restored.
	 */
	private static final String KEY_CONTENT = "PartFragment:parttype";
	LinearLayout containers;

	/**
	 * parttype goes into a field, not into the arguments, so after the system recreates the
	 * fragment it comes back only from the saved state in onCreateView.
	 */
	public static PartFragment_wb newInstance(String parttype) {
		PartFragment_wb tf = new PartFragment_wb();
		tf.init(parttype);
		return tf;
	}

	public void init(String type) {
		this.parttype = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Saved state is read only when parttype is still null, as after recreation; a value set
		// by newInstance is never overwritten.
		if(parttype==null)
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey(KEY_CONTENT)) {
					parttype = savedInstanceState.getString(KEY_CONTENT);
				}
			}
		if(main_view==null){
			main_view = new WeiboSecondView(getActivity());
			main_view.setBackgroundResource(R.color.white);
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}else{
			// A view can have only one parent, so main_view is detached from the old container
			// before it joins a new one; addView would otherwise throw IllegalStateException.
			if (containers != null) {
				containers.removeAllViews();
				containers=null;
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// after a successful QQ bind, switch to the QQ weibo tab
		if (requestCode == 99 && resultCode == 10000) {
			// The preference is checked again so that the click is replayed only once the bind has
			// really been stored. The second tab's tag differs from old_item's and the preference
			// is now true, so onClick falls through to super.onClick.
			if(PerfHelper.getBooleanData("p_share_state_settingqq"))
				main_view.onClick(main_view.second_items.findViewWithTag(main_view.parts.get(1).part_sa+"#1"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class WeiboSecondView extends SecondScrollView{

		public WeiboSecondView(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, part info) {
			// Inflated with a null root, so the width and height are set explicitly on the next
			// lines.
			TextView vi = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.second_text, null);
			vi.setText(info.part_name);
			vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
			return vi;
		}

		@Override
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(getContext());
			iv.setBackgroundResource(R.drawable.second_banner_move);
			return iv;
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w,int h) {
			// Each tab is w pixels wide and fills the strip's height.
			return new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.FILL_PARENT);
		}

		@Override
		public List<part> getParts() {
			// The order of the two entries matters: the second entry's part_sa is what
			// onActivityResult uses to find that tab's view.
			List<part> parts = new ArrayList<part>();
			try {
				part item = new part();
				item.part_sa = "1889339641";
				item.part_name = "新浪微博";
				item.part_index = 1;
				item.part_type = "wb";
				part item2 = new part();
				item2.part_sa = "qichezhoukan";
				item2.part_name = "腾讯微博";
				item2.part_index = 2;
				item2.part_type = "wb";
				parts.add(item);
				parts.add(item2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parts;
		}

		@Override
		public void changeStyle(View current) {
			if(old_item == null)
				return;
			if(current.getTag().equals(old_item.getTag())){
			}
		}

		@Override
		public void onFinishInflate() {
			setsecond_HasAnimation(true);
			setsecond_Canscroll(true);
			super.onFinishInflate();
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			// Index 0 builds a WeiboFragment and every other index a WeiboListFragment_qq; both
			// receive fragmentinfo and the outer fragment's parttype.
			return index==0?WeiboFragment.newInstance(fragmentinfo, PartFragment_wb.this.parttype):WeiboListFragment_qq.newInstance(fragmentinfo, PartFragment_wb.this.parttype);
		}

		@Override
		public void initSecondPart() {
			super.initSecondPart();
			// Centers the whole tab strip and hides second_left and second_right.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
			seccond_allitem.setLayoutParams(params);
			second_right.setVisibility(View.INVISIBLE);
			second_left.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onClick(View v) {
		// Clicking the tab that is already current does nothing.
		if(!v.getTag().equals(old_item.getTag())){
			// The text after "#" in the tag picks the tab, so "qichezhoukan#1" gives "1", the
			// second tab. That tab is blocked by the dialog until the bind preference is true.
			if(v.getTag().toString().split("#")[1].equals("1")&&!PerfHelper.getBooleanData("p_share_state_settingqq")){
				new AlertDialog.Builder(getContext()).setTitle("提示信息").setMessage("浏览此栏目需要绑定腾讯微博账号").setPositiveButton("绑定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//进入绑定界面...
						Intent intent = new Intent();
						// The bind URL carries pid, cid=3 and the stored user id, and "&sname=qq"
						// is appended to it.
						String pushbind = "http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting");
						intent.putExtra("m_mainurl", pushbind+ "&sname=" + "qq");
						intent.putExtra("sname","qq");
						intent.setAction(getResources().getString(R.string.activity_share_bind));
						// This is the outer fragment's startActivityForResult, so the result
						// arrives in PartFragment_wb.onActivityResult, which checks for request
						// code 99.
						startActivityForResult(intent, 99);
						arg0.dismiss();
					}}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}}).show();
			}else{
				super.onClick(v);
			}
		}
		}
	}
}
