/*
 * Loads the "url" extra in a WebView with JavaScript on, shows the "title" extra above it, and
 * keeps a loading view visible until a page finishes loading.
 */
package com.ellavel.yzcz.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.yzcz.R;

/**
 * 网页界面（activity_web_info、activity_article_showwebinfo）：在 WebView 里打开 "url"，
 * 标题是 "title"（可以没有）。
 */
public class WebInfoActivity extends BaseActivity {

	View load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showwebinfo);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		load = findViewById(R.id.loading);
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps followed links inside this WebView, and its onPageFinished
		// hides the loading view.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				load.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 返回（showwebinfo 的 title_back）
	 */
	public void changeModel(View v) {
		finish();
	}

	/** showwebinfo 没有交给 things 的按钮 */
	@Override
	public void things(View view) {
	}
}
