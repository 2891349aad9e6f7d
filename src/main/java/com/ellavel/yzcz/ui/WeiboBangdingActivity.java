/*
 * Binds a social platform account through a login page shown in a WebView. onCreate reads the
 * platform name and the bind URL from the Intent. A worker thread then appends user, key, platform
 * and device parameters and loads the page on the UI thread. The WebViewClient watches each
 * started URL for two marker prefixes. The cancel marker finishes the screen. The success marker
 * shows a local page, may send the recommend request, and then either stores the bound state at
 * once or asks for the user's profile. Replies arrive at handler, which writes per-platform
 * preferences and finishes.
 */
package com.ellavel.yzcz.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博绑定界面
 * 
 * 
 */
public class WeiboBangdingActivity extends BaseActivity {
	private String mBindUrl = "";// 获取授权链接地址
	private WebView webView;
	private String sname = "";// 绑定的平台："sina"、"qq"、"renren"、"kaixin"、"sinazhuc"
	private ImageView tuijian_switch_imageview;
	private View tuijian_view;
	/**
	 * Decides whether the recommend request is sent after a successful bind; the switch image
	 * toggles it, and sinazhuc forces it off.
	 */
	private boolean tuijian_switch = true;
	private View loading;
	private JSONObject jo;
	/**
	 * Receives the results of the WeiboShareDao calls made in onPageStarted, which are given this
	 * handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Message 10022 carries a JSONObject with the profile. Preference keys join a base
			// name and sname, so p_share_name_setting plus sina gives p_share_name_settingsina.
			case 10022:
				jo = (JSONObject) msg.obj;
				try {
					String nickname = jo.getString("name");
					String profile_image_url = jo.getString("profile_image_url");
					PerfHelper.setInfo("p_share_name_setting" + sname,
							nickname);
					PerfHelper.setInfo(
							"p_share_user_image_setting" + sname,
							profile_image_url);
					PerfHelper.setInfo("p_share_state_setting" + sname,
							true);
					PerfHelper.setInfo(
							"p_share_user_id_setting" + sname,
							jo.getString("id"));
					Utils.showToast("绑定成功");
					// Result code 10000 is returned with the launching Intent only on this success
					// path.
					setResult(10000, getIntent());
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					PerfHelper.setInfo("p_share_state_setting" + sname,
							false);
					Utils.showToast("用户信息获取失败");
					finish();
				}
				break;
			// On failure, every stored field for the platform is cleared.
			case 10002:
				String str = String.valueOf(msg.obj);
				PerfHelper.setInfo("p_share_state_setting" + sname,
						false);
				PerfHelper.setInfo("p_share_name_setting" + sname, "");
				PerfHelper.setInfo(
						"p_share_user_image_setting" + sname, "");
				// 取逗号后面的错误信息
				Utils.showToast(str.substring(str.indexOf(",") + 1) + ",绑定失败");
				PerfHelper.setInfo("p_share_user_id_setting" + sname,
						"");
				finish();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, while Android still accepts it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding);
		mBindUrl = getIntent().getStringExtra("m_mainurl");
		sname = getIntent().getStringExtra("sname");
		if ("renren".equals(sname))
			((TextView) findViewById(R.id.bind_tuijian_title)).setText("推荐此应用到我的人人");
		findView();
		addListener();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of going on.
				if (handler != null)
					handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The marker URLs are matched by prefix as soon as a page starts loading.
				if (url.startsWith("http://weibo_bind_canceled")) {
					finish();
					return;
				} else if (url.startsWith("http://weibo_binded/")) {
					webView.clearCache(true);
					webView.clearHistory();
					webView.loadUrl("file:///android_asset/bangdingsuccess.html");
					if (tuijian_switch) {
						try {
							WeiboShareDao.bind_tuijian(sname,
									"1",
									ShareApplication.getVersion(), handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// For sina and qq, the uid is the text after the last '=', so "...?uid=123"
					// gives "123"; the profile request then reports back to handler. Other
					// platforms are marked as bound right here.
					if (sname.equals("sina") || sname.equals("qq")) {
						try {
							String uid = url.substring(
									url.lastIndexOf("=") + 1, url.length());
							WeiboShareDao.bind_get_userinfo(sname, uid, handler);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						PerfHelper.setInfo(
								"p_share_state_setting" + sname, true);
						Utils.showToast("绑定成功");
						finish();
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			// Shows the spinner for each navigation, and onPageFinished hides it again; returning
			// super's result lets the WebView load the URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loading.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		new Thread() {
			public void run() {
				// platform is the char 'a', and only the device model is URL-encoded.
				String content = "&uid="
						+ PerfHelper
								.getStringData("p_user_setting")
						+ "&e=" + JniUtils.getkey() + "&platform="
						+ 'a' + "&pid=" + FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				// Clears all WebView cookies before loading, so the login page starts without
				// cookies from an earlier session.
				CookieManager.getInstance().removeAllCookie();
				// WebView methods run on the main thread.
				final String url = mBindUrl + "&date=" + new Date() + content;
				runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl(url);
					}
				});
			};
		}.start();
	}

	public void findView() {
		webView = (WebView) findViewById(R.id.wb_bangding_webview);
		tuijian_switch_imageview = (ImageView) findViewById(R.id.bind_tuijian_switch);
		if (tuijian_switch)
			tuijian_switch_imageview
					.setBackgroundResource(R.drawable.bind_tuijian_open);
		else
			tuijian_switch_imageview
					.setBackgroundResource(R.drawable.bind_tuijian_close);
		tuijian_view = findViewById(R.id.bind_tuijian);
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		TextView tvModuleName = (TextView) findViewById(R.id.bind_bangding_titletext);
		if (sname.equals("sina")) {
			tvModuleName.setText("新浪微博绑定");
		} else if (sname.equals("qq")) {
			tvModuleName.setText("绑定腾讯微博");
		} else if (sname.equals("renren")) {
			tvModuleName.setText("绑定人人网");
		} else if (sname.equals("kaixin")) {
			tvModuleName.setText("绑定开心网");
		} else if (sname.equals("sinazhuc")) {
			// For sinazhuc the recommend row is hidden and tuijian_switch is set to false, so no
			// recommend request is sent.
			tuijian_view.setVisibility(View.GONE);
			tuijian_switch = false;
		}
	}

	public void addListener() {
		tuijian_switch_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tuijian_switch) {
					tuijian_switch_imageview
							.setBackgroundResource(R.drawable.bind_tuijian_close);
					tuijian_switch = false;
				} else {
					tuijian_switch_imageview
							.setBackgroundResource(R.drawable.bind_tuijian_open);
					tuijian_switch = true;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once instead of stepping back through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 回退键
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
}
