/*
 * Two requests to the app server, both sent as POST forms through MySSLSocketFactory.getinfo,
 * which also adds the shared parameters. Registration runs on the caller's thread and stores the
 * returned uid in preferences, where JsonDao.commonParams reads it for later requests. Feedback
 * runs on its own thread and reports the outcome to a Handler.
 */
package com.ellavel.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.Build;
import android.os.Handler;

import com.ellavel.app.ShareApplication;
import com.ellavel.exceptions.DataException;
import com.utils.PerfHelper;

/**
 * 用户注册和意见反馈
 */
public class ClientInfo {

	/**
	 * 第一次运行时向服务器注册本机，把服务器给的 uid 存到 "p_user_setting"。
	 * 在工作线程调用；失败时抛异常。
	 */
	public static void sendClient_UserInfo() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("width",
				PerfHelper.getIntData(PerfHelper.P_PHONE_W) + ""));
		params.add(new BasicNameValuePair("height",
				PerfHelper.getIntData(PerfHelper.P_PHONE_H) + ""));
		params.add(new BasicNameValuePair("version", ShareApplication.getVersion()));
		String json = MySSLSocketFactory.getinfo(Urls.main
				+ "/api_v2.php?action=register", params);
		JSONObject jo = new JSONObject(json.trim());
		// A code other than 1 is an error. A reply with no code field is accepted if it carries a
		// uid.
		if (jo.has("code") && jo.getInt("code") != 1) {
			throw new DataException(jo.optString("msg"));
		}
		String uid = jo.getString("uid");
		if ("".equals(uid)) {
			throw new DataException("no uid");
		}
		// Stored under the same key that commonParams sends as uid.
		PerfHelper.setInfo("p_user_setting", uid);
	}

	/**
	 * 发送意见反馈（另开线程）。成功 h 收到 1，失败收到 2（只发一次）。
	 */
	public static void senduser_feedback(final String email, final String content,
			final Handler h) {
		new Thread() {
			public void run() {
				// Starts as failure, so any exception, including an unparsable reply, ends in
				// message 2.
				int what = 2;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("content", content));
					params.add(new BasicNameValuePair("version",
							ShareApplication.getVersion()));
					String json = MySSLSocketFactory.getinfo(Urls.main
							+ "/feedback.php", params);
					JSONObject jo = new JSONObject(json.trim());
					// A reply with no code counts as success.
					if (jo.optInt("code", 1) == 1) {
						what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent outside the try, so an exception still reaches the handler, which processes
				// it on its own looper's thread rather than this worker.
				h.sendEmptyMessage(what);
			}
		}.start();
	}
}
