/*
 * Shows a detail list for the Listitem passed as the Intent extra "item": its title goes into the
 * title bar and its nid drives a ListFragment_chexing_detail. The fragment's tag is the container
 * id turned into a string, so a fragment restored after recreation is found and reused instead of
 * added twice. The only title-bar action is back.
 */
package com.ellavel.yzcz.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.ListFragment_chexing_detail;

public class ChexingDetailActivity extends BaseActivity {
	Fragment m_list_frag_1 = null;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chexing_detail);
		context = this;
		Listitem item = (Listitem) getIntent().getSerializableExtra("item");
		// The title is set only when the extra is present.
		if (null != item) {
			TextView title = (TextView) findViewById(R.id.title_title);
			title.setText(item.title);
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The tag is R.id.part_content concatenated with an empty string, which is the numeric id
		// as text.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(R.id.part_content + "");
		// A fragment already registered under its tag is reused instead of creating another.
		if (findresult != null) {
			m_list_frag_1 = (ListFragment_chexing_detail) findresult;
		}
		if (m_list_frag_1 == null) {
			// The fragment receives the item's nid and the whole item, plus the list key
			// "chexing_detail".
			m_list_frag_1 = ListFragment_chexing_detail.newInstance(item.nid, "chexing_detail", item);
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		// A fragment the manager restored after a recreation is already added.
		if (!frag.isAdded()) {
			fragmentTransaction.add(R.id.part_content, frag, R.id.part_content + "");
		}
		fragmentTransaction.commit();
	}

	/** 当前的Fragment */
	private Fragment frag = null;

	/**
	 * Only the back button is handled; it closes the activity.
	 */
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回键
			finish();
			break;
		default:
			break;
		}
	}
}
