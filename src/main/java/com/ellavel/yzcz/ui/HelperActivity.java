/*
 * Hosts four image-button tabs and swaps the content area between a child fragment for each tab,
 * reusing any instance the fragment manager already holds under the tab's tag. findViews wires the
 * buttons, takes the fragment reported by restoredPart as the current one and opens the second tab
 * by default. onClick restores the previous button's unselected background and hands off to
 * changeNewPart, which removes the current fragment and adds the chosen one in a single
 * transaction. A static flag, set in onCreateView and cleared in onDestroyView, gates whether
 * onResume and onPause toggle the Q&A list's button.
 */
package com.ellavel.yzcz.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.BaseActivityFragment;
import com.ellavel.yzcz.fragment.HomeGalleryFragment;
import com.ellavel.yzcz.fragment.ListFragment_qa;
import com.ellavel.yzcz.fragment.PartFragment_wb;
import com.ellavel.yzcz.fragment.SinglerListFragment;

public class HelperActivity extends BaseActivityFragment implements View.OnClickListener {
	public static final String FRAGMENT_PARTTYPE = "parttype";
	public static final String FRAGMENT_LAYOUT_ID = "layout_id";
	ImageView  main_part_1, main_part_2, main_part_3, main_part_4;
	View content;
	ImageView old_view = null;
	Fragment m_list_frag_1 = null;
	Fragment m_list_frag_2 = null;
	Fragment m_list_frag_3 = null;
	Fragment m_list_frag_4 = null;
	Fragment frag = null;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only restores when newInstance has not already set parttype, as after the system
		// recreates the fragment; the two values are written together in onSaveInstanceState, so
		// testing one key is enough.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(FRAGMENT_LAYOUT_ID)) {
			parttype = savedInstanceState.getString(FRAGMENT_PARTTYPE);
			layoutid = savedInstanceState.getInt(FRAGMENT_LAYOUT_ID);
		}
		// The flag is static, so it is shared by every instance and stays true until onDestroyView
		// clears it.
		isInHelperFragment = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved here so onCreateView can restore them when the fragment is recreated without going
		// through newInstance.
		outState.putString(FRAGMENT_PARTTYPE, parttype);
		outState.putInt(FRAGMENT_LAYOUT_ID, layoutid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hands both values to inittype from the base class before the fragment is attached.
	 */
	public static HelperActivity newInstance(String parttype, int layoutid) {
		HelperActivity n = new HelperActivity();
		n.inittype(parttype, layoutid);
		return n;
	}
	public static boolean isInHelperFragment = false;
	@Override
	public void findViews() {
		main_part_1 = (ImageView) findViewById(R.id.m_part_1);
		main_part_2 = (ImageView) findViewById(R.id.m_part_2);
		main_part_3 = (ImageView) findViewById(R.id.m_part_3);
		main_part_4 = (ImageView) findViewById(R.id.m_part_4);
		
		main_part_1.setBackgroundResource(R.drawable.helper_part_1);
		main_part_2.setBackgroundResource(R.drawable.helper_part_2_select);
		main_part_3.setBackgroundResource(R.drawable.helper_part_3);
		main_part_4.setBackgroundResource(R.drawable.helper_part_4);
		
		
		main_part_1.setOnClickListener(this);
		main_part_2.setOnClickListener(this);
		main_part_3.setOnClickListener(this);
		main_part_4.setOnClickListener(this);
		// Hides the navigation slot that wraps the first tab.
		findViewById(R.id.navigation_part1).setVisibility(View.GONE);
		// 默认选中第二部分
		old_view = main_part_2;
		// restoredPart receives the ids of tabs 3 and 4; whatever it returns becomes frag, so the
		// changeNewPart call below removes it before adding tab 2.
		frag = restoredPart(R.id.m_part_3, R.id.m_part_4);
		changeNewPart(main_part_2);
	}

	@Override
	public void onClick(View current_view) {
		if (old_view != null) {
			// Tapping the tab that is already selected does nothing.
			if (old_view.getId() == current_view.getId()) {
				return;
			}
			// Taps on the first tab return before old_view changes, so the current selection and
			// background stay as they are.
			if(R.id.m_part_1 == current_view.getId()){
				return;
			}
			// 恢复旧视图的未选中背景
			switch (old_view.getId()) {
			case R.id.m_part_2:
				main_part_2.setBackgroundResource(R.drawable.helper_part_2);
				break;
			case R.id.m_part_3:
				main_part_3.setBackgroundResource(R.drawable.helper_part_3);
				break;
			case R.id.m_part_1:
				main_part_1.setBackgroundResource(R.drawable.helper_part_1);
				break;
			case R.id.m_part_4:
				main_part_4.setBackgroundResource(R.drawable.helper_part_4);
				break;
			}
		}
		// The cast relies on each registered listener source being one of the four ImageViews.
		old_view = (ImageView) current_view;
		changeNewPart(current_view);
	}

	/**
	 * Each case sets the tab's selected background, looks for a fragment tagged parttype plus the
	 * tab id (a parttype of "helper" and an id value of 7 give "helper7"), falls back to the
	 * cached field or a new instance, removes the current fragment, adds the new one if needed and
	 * commits.
	 */
	public void changeNewPart(View current_view) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment findresult;
		switch (current_view.getId()) {
		case R.id.m_part_2:
			main_part_2.setBackgroundResource(R.drawable.helper_part_2_select);
			// Looking up by tag lets a fragment the manager restored after recreation be reused
			// instead of adding a second copy.
			findresult = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_2);
			if (findresult != null) {
				m_list_frag_2 = (ListFragment_qa) findresult;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = ListFragment_qa.newInstance(
						"faq", "helper");
			} 
				
			
			// Removing first keeps at most one of these fragments in part_content_new.
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			// A fragment the manager restored after a recreation is already added.
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_2);
			}
			fragmentTransaction.commit();
			break;
		case R.id.m_part_3:
			main_part_3.setBackgroundResource(R.drawable.helper_part_3_select);
			findresult = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_3);
			if (findresult != null) {
				m_list_frag_3 = (HomeGalleryFragment) findresult;
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = HomeGalleryFragment.newInstance(
						"huodong", "helper");
			} 
				
			
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_3;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_3);
			}
			fragmentTransaction.commit();
			break;
		// onClick returns early for the first tab, so this case runs only through a direct
		// changeNewPart call.
		case R.id.m_part_1:
			main_part_1.setBackgroundResource(R.drawable.helper_part_1_select);
			findresult = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_1);
			if (findresult != null) {
				m_list_frag_1 = (SinglerListFragment) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = SinglerListFragment.newInstance(
						"yongche", "helper");
			} 
				
			
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_1);
			}
			fragmentTransaction.commit();
			break;
			
		case R.id.m_part_4:
			main_part_4.setBackgroundResource(R.drawable.helper_part_4_select);
			findresult = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_4);
			if (findresult != null) {
				m_list_frag_4 = (PartFragment_wb) findresult;
			}
			if (m_list_frag_4 == null) {
				// Unlike the other tabs, this fragment is built from a single argument.
				m_list_frag_4 = PartFragment_wb.newInstance(
						"weibo");
			} 
				
			
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_4;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_4);
			}
			fragmentTransaction.commit();
			break;
		// An unknown id leaves the transaction begun but never committed, and frag is unchanged.
		default:
		
			break;
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		if(isInHelperFragment){//这个界面显示的时候才显示 按钮
			// Identity comparison: the button is shown only while the Q&A list is the fragment on
			// screen.
			if(frag !=null && m_list_frag_2 !=null && frag==m_list_frag_2){
					((ListFragment_qa) m_list_frag_2).isShowButton(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isInHelperFragment){//这个界面影藏的时候才影藏 按钮
			if(frag !=null && m_list_frag_2 !=null && frag==m_list_frag_2){
				((ListFragment_qa) m_list_frag_2).isShowButton(false);
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the button when the view goes away, then clears the shared flag so onResume and
		// onPause of any instance stop toggling it.
		if(isInHelperFragment && frag !=null && m_list_frag_2 !=null && frag==m_list_frag_2){
				((ListFragment_qa) m_list_frag_2).isShowButton(false);
			}
		isInHelperFragment = false;
	}

}
