/*
 * Shows one user's comments. The Listitem in the Intent extra "content" supplies the user's name
 * (title) and icon for the header. A ListFragment_comment_user, built from that name and the "id"
 * extra, fills the content area. item must be read before findViews, because findViews reads it.
 */
package com.ellavel.yzcz.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.ListFragment_comment_user;

public class ArticleUserCommentsActivity extends BaseActivity {

	private String mId;
	private ImageView comment_user_icon;
	private TextView comment_user_name;
	private Listitem item;
	public FragmentManager fragmentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		item = (Listitem) getIntent().getSerializableExtra("content");
		setContentView(R.layout.article_comment_user);
		findViews();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ListFragment listfragment = ListFragment_comment_user.newInstance(item.title, mId);
		listfragment.nodata_tip = R.string.comment_list_no;
		fragmentTransaction.add(R.id.content, listfragment);
		fragmentTransaction.commit();
	}

	private void findViews() {
		comment_user_icon = (ImageView) findViewById(R.id.article_comment_user_icon);
		comment_user_name = (TextView) findViewById(R.id.article_comment_user_name);
		comment_user_name.setText(item.title);
		String icon = item.icon;
		// Icons of one character or less are skipped. A path without an "http" prefix is joined to
		// Urls.main; for example, "/u.png" becomes Urls.main + "/u.png".
		if (icon != null && icon.length() > 1) {
			if (!icon.startsWith("http")) {
				icon = Urls.main + icon;
			}
			ShareApplication.mImageWorker.loadImage(icon, comment_user_icon);
		}
	}

	/**
	 * No title-bar actions are handled on this screen.
	 */
	@Override
	public void things(View view) {
	}
}
