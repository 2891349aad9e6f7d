/*
 * A fragment, despite its name, that shows favorites under two tabs: the m_part_2 image shows a
 * SinglerListFragment and the m_part_3 image shows a TukuFragment. Both are placed in
 * part_content_new. old_view tracks the selected tab and frag tracks the fragment on screen.
 * changeNewPart swaps one for the other in a single transaction. Fragment tags are parttype plus
 * the tab id, so fragments restored by the manager are found again. parttype and layoutid come
 * from newInstance and are saved in the state Bundle.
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
import com.ellavel.yzcz.fragment.SinglerListFragment;
import com.ellavel.yzcz.fragment.TukuFragment;

public class FavoriteActivity extends BaseActivityFragment implements View.OnClickListener {
	public static final String FRAGMENT_PARTTYPE = "parttype";
	ImageView old_view = null;
	Fragment m_list_frag_1 = null;
	Fragment m_list_frag_2 = null;
	Fragment frag = null;
	ImageView main_part_1;
	ImageView main_part_2;
	View content;
	public static final String FRAGMENT_LAYOUT_ID = "layout_id";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without newInstance, for example after recreation, parttype is still null, so both
		// values are read back from the saved Bundle. This happens before super builds the view.
		if (parttype == null) {
			if (null != savedInstanceState && savedInstanceState.containsKey(FRAGMENT_LAYOUT_ID)) {
				parttype = savedInstanceState.getString(FRAGMENT_PARTTYPE);
				layoutid = savedInstanceState.getInt(FRAGMENT_LAYOUT_ID);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// parttype and layoutid are kept under their own Bundle keys.
		outState.putString(FRAGMENT_PARTTYPE, parttype);
		outState.putInt(FRAGMENT_LAYOUT_ID, layoutid);
		super.onSaveInstanceState(outState);
	}

	public static FavoriteActivity newInstance(String parttype, int layoutid) {
		FavoriteActivity fragment = new FavoriteActivity();
		// inittype stores parttype and layoutid; creating the fragment another way leaves them
		// unset until the Bundle restores them.
		fragment.inittype(parttype, layoutid);
		return fragment;
	}

	@Override
	public void findViews() {
		// Navigation parts 1 and 4 are hidden, so only parts 2 and 3 act as tabs.
		findViewById(R.id.navigation_part1).setVisibility(View.INVISIBLE);
		findViewById(R.id.navigation_part4).setVisibility(View.INVISIBLE);
		main_part_1 = (ImageView) findViewById(R.id.m_part_2);
		main_part_2 = (ImageView) findViewById(R.id.m_part_3);
		main_part_1.setOnClickListener(this);
		main_part_2.setOnClickListener(this);
		main_part_1.setBackgroundResource(R.drawable.fav_part_1_select);
		main_part_2.setBackgroundResource(R.drawable.fav_part_2);
		old_view = main_part_1;
		// frag is seeded with whatever restoredPart returns for the second tab, so the switch
		// below can remove it before showing the first tab.
		frag = restoredPart(R.id.m_part_3);
		changeNewPart(main_part_1);
	}

	@Override
	public void onClick(View v) {
		if (old_view != null) {
			// Tapping the tab that is already selected does nothing.
			if (old_view.getId() == v.getId()) {
				return;
			}
			// Only the previous tab's icon is reset here; changeNewPart sets the new tab's
			// selected icon.
			switch (old_view.getId()) {
			case R.id.m_part_2:
				main_part_1.setBackgroundResource(R.drawable.fav_part_1);
				break;
			case R.id.m_part_3:
				main_part_2.setBackgroundResource(R.drawable.fav_part_2);
				break;
			default:
				break;
			}
		}
		// Both listeners sit on ImageViews, so this cast holds for every click routed here.
		old_view = (ImageView) v;
		changeNewPart(v);
	}

	public void things(View v) {
	}

	/**
	 * 切换片段
	 * 
	 * @param v
	 */
	public void changeNewPart(View v) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.m_part_2:
			main_part_1.setBackgroundResource(R.drawable.fav_part_1_select);
			// The list fragment is cached in m_list_frag_1, so switching back re-adds the same
			// instance. For example, going from tab 2 to tab 1 removes the TukuFragment, then adds
			// the list fragment under parttype + m_part_2 and commits.
			Fragment findresult = getSupportFragmentManager().findFragmentByTag(parttype + R.id.m_part_2);
			if (findresult != null) {
				m_list_frag_1 = (SinglerListFragment) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = SinglerListFragment.newInstance("FAV_TAG0", "FAV_TAG");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			// A fragment the manager restored after a recreation is already added.
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype + R.id.m_part_2);
			}
			// Each case commits its own transaction; an unknown id leaves the transaction
			// uncommitted.
			fragmentTransaction.commit();
			break;
		case R.id.m_part_3:
			main_part_2.setBackgroundResource(R.drawable.fav_part_2_select);
			Fragment findresult2 = getSupportFragmentManager().findFragmentByTag(parttype + R.id.m_part_3);
			if (findresult2 != null) {
				m_list_frag_2 = (TukuFragment) findresult2;
			}
			if (m_list_frag_2 == null) {
				// The second tab uses key "FAV_TAG1", and the first uses "FAV_TAG0", under the
				// same group "FAV_TAG".
				m_list_frag_2 = TukuFragment.newInstance("FAV_TAG1", "FAV_TAG");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype + R.id.m_part_3);
			}
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

}
