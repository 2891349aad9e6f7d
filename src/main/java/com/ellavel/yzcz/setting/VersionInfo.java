/*
 * Shows the bundled about page from the app's assets in a WebView, with a loading view over it
 * until content arrives. setWeiView sets up the WebView and its client before loadUrl, so the
 * loading view is hidden by that client's callbacks.
 */
package com.ellavel.yzcz.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellavel.yzcz.R;

public class VersionInfo extends Activity {

	TextView title;
	WebView wv;
	View load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showwebinfo);
		title = (TextView) findViewById(R.id.title);
		title.setText("关于“壹周车志”");
		wv = (WebView) findViewById(R.id.webview);
		load = findViewById(R.id.loading);
		setWeiView(wv);
		wv.loadUrl("file:///android_asset/yzcz_version_info.html");

	}

	@SuppressLint("NewApi")
	public void setWeiView(WebView wv) {
		// JavaScript and DOM storage are on so that scripts in the page can run. Zoom controls and
		// a wide viewport let the user scale it.
		wv.getSettings().setJavaScriptEnabled(true);
		// 开启DOM storage API 功能
		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// The loading view is hidden early once an mp3, jpg or png resource loads, matched
				// by URL suffix only.
				if (url.endsWith("mp3") || url.endsWith("jpg")
						|| url.endsWith("png")) {
					load.setVisibility(View.GONE);
				}
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The view is hidden again when the page finishes, which covers pages with no such
				// resources.
				load.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Closes the screen, the same as the back key.
	 */
	public void changeModel(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
