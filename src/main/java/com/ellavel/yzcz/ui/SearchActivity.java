/*
 * Shows a search screen with two tabs, each of which swaps its own list fragment into
 * part_content_new. findViews marks the first tab as selected, wires both tab images to onClick
 * and calls changeNewPart. onClick resets the previously selected tab's image and then calls
 * changeNewPart for the tapped tab. changeNewPart reuses a fragment the manager already holds
 * under a tag built from parttype, or else creates one, and removes whatever frag showed before.
 * parttype and layoutid survive recreation through the saved-state Bundle.
 */
package com.ellavel.yzcz.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.BaseActivityFragment;
import com.ellavel.yzcz.fragment.ListFragment_article_search;
import com.ellavel.yzcz.fragment.ListFragment_chexing;

/**
 * 搜索主界面
 * 
 *
 */
public class SearchActivity extends BaseActivityFragment implements
		View.OnClickListener {
	/**
	 * Separate Bundle keys for parttype and layoutid, as in NewsActivity.
	 */
	public static final String FRAGMENT_PARTTYPE = "parttype";
	public static final String FRAGMENT_LAYOUT_ID = "layout_id";

	/**
	 * frag holds the fragment last put into the container; changeNewPart removes it before it adds
	 * another list.
	 */
	Fragment m_list_frag_1 = null;
	Fragment m_list_frag_2 = null;
	Fragment frag = null;
	View content;
	/**
	 * The tab image that is currently selected; onClick compares its id with the tapped view's id
	 * so that it ignores repeat taps.
	 */
	ImageView old_view = null;
	ImageView main_part_1, main_part_2;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both values are read back only when parttype is still null, that is, when the fragment
		// was recreated without newInstance. This runs before super.onCreateView so that call
		// already sees the restored values.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(FRAGMENT_PARTTYPE)) {
			parttype = savedInstanceState.getString(FRAGMENT_PARTTYPE);
			layoutid = savedInstanceState.getInt(FRAGMENT_LAYOUT_ID);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(FRAGMENT_PARTTYPE, parttype);
		outState.putInt(FRAGMENT_LAYOUT_ID, layoutid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 找控件
	 */
	public void findViews() {
		// main_part_1 is bound to m_part_2 and main_part_2 to m_part_3; changeNewPart and onClick
		// switch on those ids, not on the field names.
		main_part_1 = (ImageView) (findViewById(R.id.m_part_2));
		main_part_2 = (ImageView) (findViewById(R.id.m_part_3));
		findViewById(R.id.navigation_part1).setVisibility(View.INVISIBLE);
		findViewById(R.id.navigation_part4).setVisibility(View.INVISIBLE);
		main_part_1.setBackgroundResource(R.drawable.search_part_1_select);
		main_part_2.setBackgroundResource(R.drawable.search_part_2);
		main_part_1.setOnClickListener(this);
		main_part_2.setOnClickListener(this);
		old_view = main_part_1;
		// frag takes what restoredPart returns for the first tab, so the changeNewPart call that
		// follows removes it before it shows that tab's list.
		frag = restoredPart(R.id.m_part_2);
		changeNewPart(main_part_1);
	};

	/**
	 * 监听器
	 */
	@Override
	public void onClick(View view) {
		// A tap on the selected tab returns early; otherwise the old tab's image goes back to its
		// unselected drawable. When old_view is null the reset is skipped.
		if (old_view != null)
			if (old_view.getId() == view.getId())
				return;
			else
				switch (old_view.getId()) {
				case R.id.m_part_2:
					main_part_1.setBackgroundResource(R.drawable.search_part_1);
					break;
				case R.id.m_part_3:
					main_part_2.setBackgroundResource(R.drawable.search_part_2);
					break;

				}
		old_view = (ImageView) view;
		changeNewPart(view);
	}

	/**
	 * 切换到所点栏目对应的列表
	 * 
	 * @param view
	 */
	public void changeNewPart(View view) {
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (view.getId()) {
		case R.id.m_part_2:
			main_part_1.setBackgroundResource(R.drawable.search_part_1_select);
			// The tag is parttype followed by a resource id. Lookup and add use the same string,
			// so a fragment restored after recreation is found here instead of being created a
			// second time.
			Fragment findresult = getSupportFragmentManager()
					.findFragmentByTag(parttype + R.id.m_part_1);
			if (findresult != null) {
				m_list_frag_1 = (ListFragment_chexing) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = ListFragment_chexing.newInstance("chexing",
						"search");
			}
			// The remove and the add are in one transaction, so the container switches lists with
			// a single commit.
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			// A fragment the manager restored after a recreation is already added.
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_1);
			}
			fragmentTransaction.commit();
			break;
		case R.id.m_part_3:
			main_part_2.setBackgroundResource(R.drawable.search_part_2_select);
			Fragment finds = getSupportFragmentManager().findFragmentByTag(
					parttype + R.id.m_part_2);
			if (finds != null) {
				m_list_frag_2 = (ListFragment_article_search) finds;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = ListFragment_article_search.newInstance(
						"article_search", "search");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype
						+ R.id.m_part_2);
			}
			fragmentTransaction.commit();
			break;
		}
	}

	/**
	 * Factory that passes both arguments to inittype on a new instance.
	 */
	public static SearchActivity newInstance(String parttype, int id) {
		SearchActivity newFragment = new SearchActivity();
		newFragment.inittype(parttype, id);
		return newFragment;
	}

	public void things(View view) {
	}

}
