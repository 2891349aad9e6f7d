/*
 * A news-section fragment shown by MainActivity, where a row of four image tabs switches among
 * four list fragments inside R.id.part_content_new. Each of those fragments is tagged with
 * parttype followed by its tab id, so it can be found again after a recreation. newInstance sets
 * parttype and layoutid through inittype; onSaveInstanceState stores them and onCreateView reads
 * them back when they are missing. findViews wires the tabs and opens tab 2, and each later click
 * restores the old tab's normal drawable before changeNewPart selects the new one.
 */
package com.ellavel.yzcz.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.BaseActivityFragment;
import com.ellavel.yzcz.fragment.ListFragment_chequ;
import com.ellavel.yzcz.fragment.PartFragment_cheyu;
import com.ellavel.yzcz.fragment.SinglerListFragment;

/**
 * 说明： 新闻界面
 */
public class NewsActivity extends BaseActivityFragment implements View.OnClickListener {
	/**
	 * Bundle keys under which onSaveInstanceState keeps parttype and layoutid for recreation.
	 */
	public static final String FRAGMENT_PARTTYPE = "parttype";
	public static final String FRAGMENT_LAYOUT_ID = "layout_id";
	View content;
	ImageView main_part_1, main_part_2, main_part_3, main_part_4;
	/**
	 * The selected tab; onClick compares against it and resets its drawable when another tab is
	 * chosen.
	 */
	ImageView old_view = null;
	Fragment m_list_frag_1 = null, m_list_frag_2 = null, m_list_frag_3 = null, m_list_frag_4 = null;
	/**
	 * The fragment now in part_content_new; the next tab switch removes it.
	 */
	Fragment frag = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only fills the values when newInstance has not set them. The key check assumes both keys
		// exist, which holds because onSaveInstanceState always writes them together.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(FRAGMENT_LAYOUT_ID)) {
			parttype = savedInstanceState.getString(FRAGMENT_PARTTYPE);
			layoutid = savedInstanceState.getInt(FRAGMENT_LAYOUT_ID);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** 实例化fragment */
	public static NewsActivity newInstance(String parttype, int id) {
		NewsActivity n = new NewsActivity();
		n.inittype(parttype, id);
		return n;
	}

	/** 查找控件 */
	@Override
	public void findViews() {
		content = findViewById(R.id.part_content_new);
		main_part_1 = (ImageView) findViewById(R.id.m_part_1);// 车语
		main_part_2 = (ImageView) findViewById(R.id.m_part_2);
		main_part_3 = (ImageView) findViewById(R.id.m_part_3);
		main_part_4 = (ImageView) findViewById(R.id.m_part_4);// 车趣
		main_part_1.setOnClickListener(this);
		main_part_2.setOnClickListener(this);
		main_part_3.setOnClickListener(this);
		main_part_4.setOnClickListener(this);
		// Tab 2 is always the starting tab, even after recreation.
		old_view = main_part_2;
		// Whatever restoredPart returns for the other three tab ids becomes frag, which
		// changeNewPart removes before adding tab 2.
		frag = restoredPart(R.id.m_part_1, R.id.m_part_3, R.id.m_part_4);
		changeNewPart(old_view);
	}

	public void things(View view){
		
	}
	
	/** 首页的按钮切换 */
	@Override
	public void onClick(View current_view) {
		// Clicking the selected tab does nothing; otherwise the old tab gets its unselected
		// drawable back before the new one is highlighted.
		if (old_view != null) {
			if (old_view.getId() == current_view.getId()) {
				return;
			}

			switch (old_view.getId()) {
			case R.id.m_part_1:// 车语
				main_part_1.setBackgroundResource(R.drawable.news_part_1);
				break;
			case R.id.m_part_2:
				main_part_2.setBackgroundResource(R.drawable.news_part_2);
				break;
			case R.id.m_part_3:
				main_part_3.setBackgroundResource(R.drawable.news_part_3);
				break;
			case R.id.m_part_4:
				main_part_4.setBackgroundResource(R.drawable.news_part_4);
				break;
			default:
				break;
			}
		}
		old_view = (ImageView) current_view;
		changeNewPart(old_view);
	}

	@SuppressLint("ResourceAsColor")
	public void changeNewPart(View current_view) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment findresult;
		// Each case sets the selected drawable and background, looks up the tab's fragment by tag,
		// creates it only if missing, removes frag, adds if not added and commits.
		switch (current_view.getId()) {
		case R.id.m_part_1:// 车语
			main_part_1.setBackgroundResource(R.drawable.news_part_1_select);
			// Only tab 1 uses a dark background; the other three set it to white.
			content.setBackgroundColor(Color.parseColor("#292929"));
			// The tag is parttype followed by the tab's numeric id, such as "news" then the id
			// digits. The same string is used for lookup and add, so a restored fragment is found
			// again.
			findresult = getSupportFragmentManager().findFragmentByTag(parttype + R.id.m_part_1);
			if (findresult != null) {
				m_list_frag_1 = (PartFragment_cheyu) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = PartFragment_cheyu.newInstance("cy");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			// A fragment the manager restored after a recreation is already added.
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype + R.id.m_part_1);
			}
			fragmentTransaction.commit();
			break;
		case R.id.m_part_2:
			main_part_2.setBackgroundResource(R.drawable.news_part_2_select);
			content.setBackgroundColor(main_part_2.getResources().getColor(R.color.white));
			findresult = getSupportFragmentManager().findFragmentByTag(parttype + R.id.m_part_2);
			if (findresult != null) {
				m_list_frag_2 = (SinglerListFragment) findresult;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = SinglerListFragment.newInstance("cp","zuixin");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype + R.id.m_part_2);
			}
			fragmentTransaction.commit();
			break;
		case R.id.m_part_3:
			main_part_3.setBackgroundResource(R.drawable.news_part_3_select);
			content.setBackgroundColor(main_part_3.getResources().getColor(R.color.white));
			findresult = getSupportFragmentManager().findFragmentByTag(parttype + R.id.m_part_3);
			if (findresult != null) {
				m_list_frag_3 = (SinglerListFragment) findresult;
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = SinglerListFragment.newInstance("cx","zuixin");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_3;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype + R.id.m_part_3);
			}
			fragmentTransaction.commit();
			break;
		case R.id.m_part_4:
			main_part_4.setBackgroundResource(R.drawable.news_part_4_select);
			content.setBackgroundColor(main_part_4.getResources().getColor(R.color.white));
			findresult = getSupportFragmentManager().findFragmentByTag(parttype + R.id.m_part_4);
			if (findresult != null) {
				m_list_frag_4 = (ListFragment_chequ) findresult;
			}
			if (m_list_frag_4 == null) {
				m_list_frag_4 = ListFragment_chequ.newInstance("cq","zuixin");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_4;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content_new, frag, parttype + R.id.m_part_4);
			}
			fragmentTransaction.commit();
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written with the same keys that onCreateView checks, so a recreated fragment recovers
		// its type and layout.
		outState.putString(FRAGMENT_PARTTYPE, parttype);
		outState.putInt(FRAGMENT_LAYOUT_ID, layoutid);
		super.onSaveInstanceState(outState);
	}
}
