/*
 * Home screen with no title bar: its settings button opens the settings screen through an intent
 * action, and changePart opens the main screen, passing the tapped view's id as "current_key" so
 * that screen can choose which section to show.
 */
package com.ellavel.yzcz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.ellavel.baseui.BaseHomeActivity;
import com.ellavel.yzcz.R;

public class HomeActivity extends BaseHomeActivity {

	Fragment m_list_frag_1 = null;
	 Fragment frag=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initFragment();
	}

	public void initFragment() {
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_setting:
			Intent intent = new Intent();
			intent.setAction(getResources().getString(
					R.string.activity_setting));
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Clears the view's selected state before leaving, so it does not stay highlighted when the
	 * user returns to this screen.
	 */
	public void changePart(View view) {
		view.setSelected(false);
		Intent intent = new Intent();
		intent.setAction(getResources().getString(R.string.activity_main));
		intent.putExtra("current_key", view.getId());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
