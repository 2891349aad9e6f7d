/*
 * Shows one post's detail screen. onCreate reads the platform from the "sname" extra (default
 * "sina") and sets the title bar for it, then initFragment puts a detail list fragment for the
 * "item" extra into part_content. things routes taps: back closes the screen, comment and forward
 * open the comment screen with sid, sname, title and info extras, and image taps open the image
 * viewer. For "qq" the comment and forward buttons are hidden and WeiboInfoFragment_qq is used
 * instead of WeiboInfoFragment.
 */
package com.ellavel.yzcz.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.basefragment.ListFragment;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.WeiboInfoFragment;
import com.ellavel.yzcz.fragment.WeiboInfoFragment_qq;

public class WeiBoInfoActivity extends BaseActivity {

	private String sname = "sina";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_info);
		if (getIntent().hasExtra("sname"))
			sname = getIntent().getStringExtra("sname");
		TextView title_title = (TextView) findViewById(R.id.title_title);
		if ("qq".equals(sname)) {
			title_title.setText("广播");
			findViewById(R.id.title_comment).setVisibility(View.GONE);
			findViewById(R.id.title_forwoarding).setVisibility(View.GONE);
		} else
			title_title.setText("微博正文");
		initFragment();
	}

	ListFragment weibofragment = null;
	Fragment frag = null;

	/**
	 * Reuses a fragment already registered under the tag made from part_content's id as a string,
	 * so a recreated activity doesn't stack a second copy. Otherwise it builds one from the item's
	 * id with "wb_info" and the list_weibo layout, which needs the "item" extra to be present.
	 */
	public void initFragment() {
		WeiboItemInfo wii = (WeiboItemInfo) this.getIntent().getSerializableExtra("item");
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(R.id.part_content + "");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if ("qq".equals(sname)) {
			if (findresult != null)
				weibofragment = (WeiboInfoFragment_qq) findresult;
			if (weibofragment == null) {
				weibofragment = WeiboInfoFragment_qq.newInstance(wii.getId(), "wb_info");
				weibofragment.layout_id = R.layout.list_weibo;
			}
			// frag holds the fragment this activity last placed; it is null on the first call and
			// is removed in the same transaction that adds the new one.
			if (frag != null)
				fragmentTransaction.remove(frag);
		} else {
			if (findresult != null)
				weibofragment = (WeiboInfoFragment) findresult;
			if (weibofragment == null) {
				weibofragment = WeiboInfoFragment.newInstance(wii.getId(), "wb_info");
				weibofragment.layout_id = R.layout.list_weibo;
			}
			if (frag != null)
				fragmentTransaction.remove(frag);
		}
		frag = weibofragment;
		// A fragment the manager restored after a recreation is already added.
		if (!frag.isAdded())
			fragmentTransaction.add(R.id.part_content, frag, R.id.part_content + "");
		fragmentTransaction.commit();
	}

	@Override
	public void things(View view) {
		int id = view.getId();
		// Taps on the post image or the retweeted image go to the else branch; other ids are
		// matched against the title-bar buttons, and unknown ids do nothing.
		if (!(id == R.id.wb_myimageview_img || (id == R.id.wb_retweeted__myimageview_img))) {
			if (id == R.id.title_back) {
				finish();
			} else if (id == R.id.title_comment) {
				// No "type" extra is set, so WeiboCommentActivity falls back to 1 and sends a
				// comment; "info" is the label for the option to also forward.
				Intent intent = new Intent();
				WeiboItemInfo wii = (WeiboItemInfo) getIntent().getSerializableExtra("item");
				intent.setAction(getResources().getString(R.string.activity_wb_comment));
				intent.putExtra("sid", wii.getId());
				intent.putExtra("sname", sname);
				intent.putExtra("title", "评论");
				if ("sina".equals(sname)) {
					intent.putExtra("info", "同时转发到我的微博");
				} else {
					intent.putExtra("info", "同时转播到我的微博");
				}
				startActivity(intent);
			} else if (id == R.id.title_forwoarding) {
				Intent intent = new Intent();

				WeiboItemInfo wii = (WeiboItemInfo) getIntent().getSerializableExtra("item");
				intent.setAction(getResources().getString(R.string.activity_wb_comment));
				intent.putExtra("sid", wii.getId());
				intent.putExtra("sname", sname);
				// Type 0 makes WeiboCommentActivity send a forward; "info" offers commenting to
				// the post's author by name.
				intent.putExtra("type", 0);
				if ("sina".equals(sname)) {
					intent.putExtra("title", "微博转发");
					intent.putExtra("info", "同时评论给" + wii.getName());
				} else {
					intent.putExtra("title", "转播");
					intent.putExtra("info", "同时评论给" + wii.getName());
				}
				startActivity(intent);
			}
		} else {
			Intent i = new Intent();
			i.setAction(getResources().getString(R.string.activity_wb_showiamge));
			// The tapped view's tag must hold the picture path; the viewer puts the server prefix
			// in front when the path is relative.
			i.putExtra("path", view.getTag().toString());
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and returns true, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
