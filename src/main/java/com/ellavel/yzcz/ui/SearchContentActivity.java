/*
 * Shows search results for the mode named by the parttype Intent extra. onCreate reads the extra,
 * findViews picks the title for that mode, and initFragment places the matching list fragment into
 * part_content. The search_qa and search_car modes each get their own list fragment, created with
 * "huodong" and the mode. An unknown mode leaves the title as the layout has it.
 */
package com.ellavel.yzcz.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.ListFragment_chexing_search;
import com.ellavel.yzcz.fragment.ListFragment_qa_search;

/**
 * 搜索结果界面
 * 
 * 
 * 
 */
public class SearchContentActivity extends BaseActivity {

	private String parttype;
	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// A missing extra gives null; the equals calls are made on the literals, so null matches
		// no mode.
		parttype = getIntent().getStringExtra("parttype");
		findViews();
		initFragment();
	}

	/**
	 * 找控件
	 */
	private void findViews() {
		title = (TextView) findViewById(R.id.title_title);
		if ("search_qa".equals(parttype)) {
			title.setText("搜索结果");
		} else if ("search_keyword".equals(parttype)) {
			title.setText("关键字找文章");
		} else if ("search_car".equals(parttype)) {
			title.setText("搜索车型");
		}
	}

	/**
	 * 加载内容
	 */
	public void initFragment() {
		// Looks up an existing fragment under the tag it is added with and reuses it when found;
		// one the manager restored after a recreation is already added.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				R.id.part_content + "");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// On the call from onCreate, frag is still null, so nothing is removed before the fragment
		// is added.
		if ("search_qa".equals(parttype)) {
			if (findresult != null) {
				m_list_frag_1 = (ListFragment_qa_search) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = ListFragment_qa_search.newInstance("huodong",
						parttype);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, R.id.part_content + "");
			}
			fragmentTransaction.commit();
		} else if ("search_keyword".equals(parttype)) {

		} else if ("search_car".equals(parttype)) {
			if (findresult != null) {
				m_list_frag_1 = (ListFragment_chexing_search) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = ListFragment_chexing_search.newInstance(
						"huodong", parttype);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, R.id.part_content + "");
			}
			fragmentTransaction.commit();
		}

	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		// The title bar's back button closes the results screen.
		case R.id.title_back:
			finish();
			break;
		}
	}
}
