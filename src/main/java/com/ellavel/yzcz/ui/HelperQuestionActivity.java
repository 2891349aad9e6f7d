/*
 * Lets the user type a question and send it, reusing the comment layout with its character counter
 * and selector bar hidden. On send, a non-empty question is posted on a background thread through
 * MyJsonDao.question_commit when the stored Sina Weibo binding flag is set; otherwise the binding
 * screen is opened instead. Results come back as message codes to the handler, which shows success
 * or failure or reopens the binding screen.
 */
package com.ellavel.yzcz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyJsonDao;
import com.ellavel.yzcz.view.MyUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

public class HelperQuestionActivity extends BaseActivity {

	private TextView titleText;
	private EditText editText;
	private View loading;
	private String name = ""; 
	private String  sname = "sina";
	/**
	 * Base of the binding page address; pid, cid, uid and sname are appended as a query string.
	 */
	private static final String   url = "http://push.cms.app.example/wb/bind_v2.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinglun);
		findView();
	}

	public void findView() {
		findViewById(R.id.wb_pinglun_zishu).setVisibility(View.GONE);
		findViewById(R.id.selector_bar).setVisibility(View.GONE);
		editText = (EditText) findViewById(R.id.wb_pinglun_conmment);
		editText.setHint("请输入问题");
		titleText = (TextView) findViewById(R.id.title_title);
		titleText.setText("提问");
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void things(View view) {
		int id = view.getId();
		if (id == R.id.title_forword) {
			final String comment = editText.getText().toString();
			// Blocks only an empty question; whitespace-only text has a length above zero and is
			// sent.
			if (comment.length() <= 0) {
				com.ellavel.loadimage.Utils.showToast("请输入问题");
				return;
			}
			boolean m_auth = PerfHelper.getBooleanData("p_share_state_settingsina");// 判断新浪微博是否绑定
			if (m_auth) {
				name = PerfHelper.getStringData("p_share_name_settingsina");
				MyUtils.showProcessDialogWithLayout(this, R.layout.toast_progress,"正在发送...");
				// The network call runs off the main thread and reports back through handler,
				// which posts to the main thread because it was created when the activity was
				// constructed.
				new Thread() {
					public void run() {
						MyJsonDao.question_commit(comment, name,
								handler);
					};
				}.start();
			} else {
				// Produces url?pid=<pid>&cid=3&uid=<stored user>&sname=sina, the same address the
				// handler builds for code 10001.
				String mymainurl = url + "?pid=" + FinalVariable.pid
						+ "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting") + "&sname=sina";
				Intent i = new Intent();
				i.putExtra("sname", "sina");
				i.putExtra("m_mainurl",mymainurl);
				i.setAction(getResources().getString(R.string.activity_share_bind));
				startActivity(i);
				com.ellavel.loadimage.Utils.showToast("请先绑定新浪微博，再进行提问");
			}
		} else if (id == R.id.title_back) {
			finish();
		}
	}

	/**
	 * Code 10000 shows a success toast and closes the screen after a delay, 10001 opens the
	 * binding screen, 10002 shows a failure toast; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				MyUtils.showToastWithLayout(HelperQuestionActivity.this, 0, R.drawable.toast_ok,"发送成功");
				// finish runs 2000 ms later, after the success toast has been shown.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}

				}, 2000);

				break;
			case 10001:
			
			
				// sname is appended separately in the extra below, giving the same query string as
				// the unbound branch in things.
				String mymainurl = url + "?pid=" + FinalVariable.pid
				+ "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting");
			
				Intent i = new Intent();
				i.putExtra("m_mainurl", mymainurl+"&sname="+sname);
				i.putExtra("sname", sname);
				i.setAction(getResources().getString(R.string.activity_share_bind));
				startActivity(i);
				break;
			case 10002:
				MyUtils.showToastWithLayout(HelperQuestionActivity.this, 0, R.drawable.toast_fail, "发送失败");
				break;

			default:
				break;
			}
		};
	};
}
