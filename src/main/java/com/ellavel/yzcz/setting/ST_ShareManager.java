/*
 * Lists the social sharing accounts from a string-array resource, one row each, and shows each
 * account's bound state and nickname from PerfHelper preferences. init rebuilds the rows; it runs
 * on create, on every resume and after a successful unbind, so returning from the bind screen
 * shows the new state. Tapping a row's button either unbinds through WeiboShareDao, whose result
 * reaches handler, or starts the bind activity with a URL that carries the service name.
 */
package com.ellavel.yzcz.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

/**
 * 微博管理
 */
public class ST_ShareManager extends Activity {
	LinearLayout manager_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_manager);
		manager_content = (LinearLayout) findViewById(R.id.manager_content);
		init();
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	public void init() {
		// init runs in both onCreate and onResume, so the old rows are removed first to avoid
		// duplicates.
		manager_content.removeAllViews();
		View v;
		String[] sns = getResources()
				.getStringArray(R.array.article_wb_list_name_sa);
		for (int i = 0; i < sns.length; i++) {
			String sn = sns[i];
			// The wx entry gets no row, but i still counts it, so backgrounds follow array indexes
			// rather than row positions.
			if(sn.equals("wx")){
				continue;
			}
			v = LayoutInflater.from(this)
					.inflate(R.layout.listitem_share, null);
			if (i == 0) {
				v.setBackgroundResource(R.drawable.share_top_bg);
			} else if (i == sns.length - 2) {
				v.setBackgroundResource(R.drawable.share_bottom_bg);
			} else {
				v.setBackgroundResource(R.drawable.share_center_bg);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.manager_icon);
			TextView title = (TextView) v.findViewById(R.id.manager_title);
			TextView name = (TextView) v.findViewById(R.id.manager_name);
			TextView btn = (TextView) v.findViewById(R.id.manager_btn);
			manager_content.addView(v);
			// The tag carries the service name that things uses to pick the account.
			btn.setTag(sn);
			if ("sina".equals(sn)) {
				title.setText("新浪微博");
				iv.setBackgroundResource(R.drawable.icon_sina);
			} else if ("qq".equals(sn)) {
				title.setText("腾讯微博");
				iv.setBackgroundResource(R.drawable.icon_qq);
			} else if ("renren".equals(sn)) {
				title.setText("人人网");
				iv.setBackgroundResource(R.drawable.icon_renren);
			} else if ("kaixin".equals(sn)) {
				title.setText("开心网");
			}
			// Keys are a fixed prefix plus the service name, e.g. p_share_state_settingsina.
			if (PerfHelper.getBooleanData("p_share_state_setting" + sn)) {
				btn.setBackgroundResource(R.drawable.bind_tuijian_open);
				String nickname = PerfHelper.getStringData("p_share_name_setting"
						+ sn);
				// The @ prefix is added only to a non-empty nickname.
				if (nickname.length() > 0) {
					nickname = "@" + nickname;
				}
				name.setText(nickname);
			} else {
				name.setText("");
				btn.setBackgroundResource(R.drawable.bind_tuijian_close);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 10000 means the unbind succeeded, so the rows are rebuilt and the button shows
			// unbound.
			case 10000:
				init();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			}
		}
	};

	public void things(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_back:
			finish();
			break;
		// Any view other than back is treated as a row button and read through its tag.
		default:
			boolean bound = PerfHelper
					.getBooleanData("p_share_state_setting" + v.getTag());
			if (bound) {
				WeiboShareDao.bind_unbinded(v.getTag().toString(), handler);
			} else {
				// When the account is not bound, the bind URL joins pid, a fixed cid of 3 and the
				// stored user id. The URL suffix and the sname extra both name the service.
				String pushandshareutl = "http://push.cms.example/wb/bind_v2.php?pid="
						+ FinalVariable.pid
						+ "&cid="
						+ "3"
						+ "&uid="
						+ PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", pushandshareutl + "&sname="
						+ v.getTag().toString());
				intent.putExtra("sname", v.getTag().toString());
				intent.setAction(this.getResources().getString(
						R.string.activity_share_bind));
				this.startActivity(intent);
			}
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
}
