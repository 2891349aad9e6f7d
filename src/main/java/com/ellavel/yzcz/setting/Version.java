/*
 * Shows app details, all set once in onCreate: the stored user id, a fixed AM label, a support
 * contact line and the version from ShareApplication.getVersion(). things closes the screen or
 * opens the about page.
 */
package com.ellavel.yzcz.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

public class Version extends Activity {
	TextView t_uid;
	TextView t_aid;
	TextView t_mail;
	TextView t_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_version);
		t_uid = (TextView) findViewById(R.id.version_uid);
		// The user id is read from the same p_user_setting preference that the share binding
		// screen puts in its URL.
		t_uid.setText("UID : " + PerfHelper.getStringData("p_user_setting"));
		t_aid = (TextView) findViewById(R.id.version_aid);
		t_aid.setText("AM : 1.0.0");
		t_mail = (TextView) findViewById(R.id.version_email);
		t_mail.setText("技术支持 : support@mail.example");
		t_version = (TextView) findViewById(R.id.version_code);
		t_version.setText("版本 : "+ShareApplication.getVersion());
		
	}

	public void showTime(View v) {

	}

	/**
	 * Title back closes the screen. version_info opens the about page through the action named by
	 * a string resource, with no extras.
	 */
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.version_info) {
			Intent it = new Intent();
			it.setAction(this.getResources().getString(R.string.activity_st_about_info));
			startActivity(it);
		}
	}
}
