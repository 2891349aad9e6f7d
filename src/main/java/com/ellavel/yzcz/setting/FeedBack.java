/*
 * Collects user feedback text and an optional email, limits the text with a weighted character
 * count, and submits it. onCreate inflates the layout, onfindview shows the starting remainder,
 * and addListener attaches a watcher that keeps the remainder label and its colour current on
 * every edit. A send tap in things first rejects a negative remainder. send then checks the text
 * and email, shows a progress dialog and hands the handler h to ClientInfo.senduser_feedback, and
 * h closes the dialog and reports the result.
 */
package com.ellavel.yzcz.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.dao.ClientInfo;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.MyUtils;
import com.utils.PerfHelper;
import com.utils.RegularUtils;

public class FeedBack extends Activity {
	private EditText info;
	private EditText email;
	private Vibrator vibrator;
	private ImageView send;
	private TelephonyManager tm;
	private ImageView titleimg;
	private boolean isEmailNotNull = false;
	private TextView zishu_textView;
	// 字数
	public int num = 280;// 字数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_feedback);
		onfindview();
		addListener();
	}

	public void onfindview() {
		info = (EditText) findViewById(R.id.suggest_info);
		email = (EditText) findViewById(R.id.qq_info);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		// On an empty box the count is 0, so the label starts at 280 / 2 = 140.
		int ns = num - getCharacterNum(info.getText().toString());
		zishu_textView.setText(ns / 2 + "");
	}

	public void send() {
		if (info.getText() == null || info.getText().length() <= 0) {
			Utils.showToast("请输入您的反馈意见");
			return;
		}
		// The draft is stored under "suggest" before the length check, so even text rejected as
		// too long is kept.
		PerfHelper.setInfo("suggest", info.getText().toString());
		// This limit is on raw Java chars and is separate from the weighted 280-unit budget.
		if (info.getText().length() > 1000) {
			Utils.showToast(R.string.too_long_tip);
			return;
		}
		String e_mail = email.getText().toString();
		// While isEmailNotNull is false the email is optional and is checked only when one is
		// typed; when it is true, an empty address is refused too.
		if (!isEmailNotNull) {
			if (e_mail != null && !"".equals(e_mail)) {
				if (!RegularUtils.getEmail(e_mail)) {
					Utils.showToast("请输出正确邮箱地址");
					return;
				}
			}
		} else {
			if (e_mail == null || "".equals(e_mail)
					|| !RegularUtils.getEmail(e_mail)) {
				Utils.showToast("请输出正确邮箱地址");
				return;
			}
		}
		// The dialog opened here is closed by h whatever message arrives.
		MyUtils.showProcessDialogWithLayout(this, R.layout.toast_progress, "正在发送...");
		ClientInfo.senduser_feedback(e_mail, info.getText().toString(), h);
	}

	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_send:
			// The remainder is read back from the label text the watcher wrote, so that label must
			// hold a plain integer.
			int remaining = Integer.parseInt(zishu_textView.getText()
					.toString());// 剩余字数
			// The remainder goes negative only from 282 units up, e.g. 283 units gives -3 / 2 =
			// -1.
			if (remaining < 0) {
				Utils.showToast("字数不能超过140个,请编辑后再发送……");
				return;
			}

			send();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, so it closes for every what value, including ones not
			// handled below.
			Utils.dismissProcessDialog();
			switch (msg.what) {

			// On success the toast stays visible for 2000 ms before the screen finishes.
			case 1:
				MyUtils.showToastWithLayout(FeedBack.this,
						R.layout.toast_layout, 0, "反馈成功");
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						FeedBack.this.finish();
					}
				}, 2000);
				break;
			case 2:
				Utils.showToast("发送失败");
				break;
			}
		}
	};

	public void addListener() {

		info.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: "ab中" weighs 2 + 2 = 4 units, so number is 276 and the label shows 138.
				// Java division truncates toward zero, so number -1 also shows 0, in red.
				int number = num
						- getCharacterNum(info.getText().toString());
				zishu_textView.setText(number / 2 + "");
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.black));
				}
				selectionStart = info.getSelectionStart();
				selectionEnd = info.getSelectionEnd();
				// 输入字数超过140后
				if (getCharacterNum(info.getText().toString()) > num
						&& number / 2 >= 0) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText calls this watcher again, and by then the count has already fallen
					// to 280 or below.
					info.setText(s);
					info.setSelection(tempSelection);
				}

			}
		});

	}

	// 判断内容的长度函数Start-------------
	public static int getCharacterNum(final String content) {
		// Null and empty input both weigh 0.
		if (null == content || "".equals(content))
			return 0;
		return (content.length() + getChineseNum(content));
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// 非单字节字符（如中文、全角字符）
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
	// -----------End判断内容的长度函数
}
