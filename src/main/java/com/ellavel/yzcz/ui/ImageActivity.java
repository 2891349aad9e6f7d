/*
 * Two-tab variant of the tabbed container: it reuses the layout's second and third tab slots,
 * hides the first and fourth, and shows a TukuFragment in each tab, built with "ct" or "cm".
 * Selection, tag lookup, reuse and replacement follow the same steps as the four-tab version.
 * Saved state carries parttype and layoutid across recreation.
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
import com.ellavel.yzcz.fragment.TukuFragment;

public class ImageActivity extends BaseActivityFragment implements View.OnClickListener {
	public static final String FRAGMENT_PARTTYPE = "parttype";
	public static final String FRAGMENT_LAYOUT_ID = "layout_id";
	private ImageView  main_part_1, main_part_2;
	View content;
	private ImageView old_view = null;
	Fragment m_list_frag_1 = null;
	Fragment m_list_frag_2 = null;
	Fragment frag = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores parttype and layoutid only when the fragment was recreated without newInstance
		// setting them.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(FRAGMENT_LAYOUT_ID)) {
			parttype = savedInstanceState.getString(FRAGMENT_PARTTYPE);
			layoutid = savedInstanceState.getInt(FRAGMENT_LAYOUT_ID);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both values are saved together, which is why onCreateView checks only one key.
		outState.putString(FRAGMENT_PARTTYPE, parttype);
		outState.putInt(FRAGMENT_LAYOUT_ID, layoutid);
		super.onSaveInstanceState(outState);
	}

	public static ImageActivity newInstance(String parttype, int layoutid) {
		ImageActivity n = new ImageActivity();
		n.inittype(parttype, layoutid);
		return n;
	}

	@Override
	public void findViews() {
		// INVISIBLE keeps the hidden slots' space in the layout, unlike GONE, so the two visible
		// tabs keep their positions.
		findViewById(R.id.navigation_part1).setVisibility(View.INVISIBLE);
		findViewById(R.id.navigation_part4).setVisibility(View.INVISIBLE);
		// Field names are offset from the ids: main_part_1 is the m_part_2 view and main_part_2 is
		// the m_part_3 view.
		main_part_1 = (ImageView) findViewById(R.id.m_part_2);
		main_part_2 = (ImageView) findViewById(R.id.m_part_3);
		main_part_1.setBackgroundResource(R.drawable.image_part_1_select);
		main_part_2.setBackgroundResource(R.drawable.image_part_2);
		main_part_1.setOnClickListener(this);
		main_part_2.setOnClickListener(this);
		old_view = main_part_1;
		// Only the second tab's id is passed, and the fragment returned is removed when
		// changeNewPart opens the first tab.
		frag = restoredPart(R.id.m_part_3);
		changeNewPart(old_view);
	}

	@Override
	public void onClick(View current_view) {
		if (old_view != null) {
			// Re-tapping the selected tab is ignored, so the fragment is not rebuilt.
			if (old_view.getId() == current_view.getId()) {
				return;
			}
			// 恢复旧视图的未选中背景
			switch (old_view.getId()) {
			case R.id.m_part_2:
				main_part_1.setBackgroundResource(R.drawable.image_part_1);
				break;
			case R.id.m_part_3:
				main_part_2.setBackgroundResource(R.drawable.image_part_2);
				break;
			}
		}
		// The cast assumes only the two tab ImageViews use this listener.
		old_view = (ImageView) current_view;
		changeNewPart(current_view);
	}

	/**
	 * Handles only the two tab ids; any other id begins a transaction that is never committed and
	 * leaves frag unchanged.
	 */
	public void changeNewPart(View current_view) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment findresult;
		switch (current_view.getId()) {
		case R.id.m_part_2:
			main_part_1.setBackgroundResource(R.drawable.image_part_1_select);
			// The tag is parttype followed by the tab's id, so an instance restored by the manager
			// is found and reused.
			findresult = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_2);
			if (findresult != null) {
				m_list_frag_1 = (TukuFragment) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = TukuFragment.newInstance("ct",
						"tuku");
			}

			// Removing the previous fragment keeps one tab's content in part_content_new at a
			// time.
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			// A fragment the manager restored after a recreation is already added.
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_2);
			}
			fragmentTransaction.commit();
			break;
		case R.id.m_part_3:
			main_part_2.setBackgroundResource(R.drawable.image_part_2_select);
			findresult = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_3);
			if (findresult != null) {
				m_list_frag_2 = (TukuFragment) findresult;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TukuFragment.newInstance(
						"cm", "tuku");
			}

			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_3);
			}
			fragmentTransaction.commit();
			break;
		
		}
	}

	/**
	 * Left empty because tab taps go through onClick, not this method.
	 */
	public void things(View view) {
		
	}
}
