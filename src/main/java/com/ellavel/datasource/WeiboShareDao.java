/*
 * Every call goes to the relay server as a form POST built by relay. The replies are read by their
 * "code" field, where 1 means success. The async methods each start a new thread and report to the
 * handler with a what code. clearBind resets the per-service binding preferences that unbind and
 * the WeiboDao re-bind path both rely on.
 */
package com.ellavel.datasource;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.utils.PerfHelper;

/**
 * 分享、绑定相关的请求（微博中转服务器），都在新线程里执行，结果发给 handler
 */
public class WeiboShareDao {

	static final String API_URL = "http://push.cms.example/wb/api_v2.php";

	/** POST 到中转服务器，参数按名、值依次给出；返回服务器的json */
	public static JSONObject relay(String... namesAndValues) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The arguments are read in pairs. For example, ("action","unbind","sname","qq") gives two
		// form fields. An odd count throws on the missing last value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			param.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		// The reply is trimmed before parsing, so whitespace around the JSON does not make the
		// parse fail.
		return new JSONObject(MySSLSocketFactory.getinfo(API_URL, param).trim());
	}

	/** 清掉本地保存的 sname（"sina"、"qq"）绑定信息 */
	public static void clearBind(String sname) {
		// The service name is appended to each key. For example, "sina" gives
		// "p_share_state_settingsina".
		PerfHelper.setInfo("p_share_state_setting" + sname, false);
		PerfHelper.setInfo("p_share_name_setting" + sname, "");
		PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
		PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
	}

	/**
	 * 取文章的短链接。成功：what=10014，obj=短链接；失败：what=10002，obj=错误信息
	 */
	public static void weibo_get_shortid(final String aid, final Handler h) throws Exception {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jo = relay("action", "shorturl", "id", aid);
					// optInt returns 0 when code is missing or not a number, so such replies count
					// as failure.
					if (jo.optInt("code") == 1) {
						msg.what = 10014;
						msg.obj = jo.getString("url");
					} else {
						msg.what = 10002;
						msg.obj = jo.optString("msg", "资源获取失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10002;
					msg.obj = "资源获取失败";
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 取绑定账号的用户信息。成功：what=10022，obj=JSONObject（name、profile_image_url、id）；
	 * 失败：what=10002，obj="错误码,错误信息"
	 */
	public static void bind_get_userinfo(final String sname, final String uid, final Handler h)
			throws Exception {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jo = relay("action", "userinfo", "sname", sname, "uid", uid);
					if (jo.optInt("code") == 1) {
						msg.what = 10022;
						msg.obj = jo;
					} else {
						msg.what = 10002;
						// For example, a reply of code 0 with no msg gives "0,".
						msg.obj = jo.optInt("code") + "," + jo.optString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10002;
					msg.obj = "-1,用户信息获取失败";
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 绑定后发一条推荐本应用的微博。不给 handler 发消息（它和 bind_get_userinfo 共用一个 handler）
	 */
	public static void bind_tuijian(final String sname, final String flag, final String version,
			Handler h) throws Exception {
		new Thread() {
			public void run() {
				try {
					relay("action", "tuijian", "sname", sname, "flag", flag, "version", version);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 解除绑定。成功：清掉本地的绑定信息，what=10000；失败：what=10002
	 */
	public static void bind_unbinded(final String sname, final Handler h) {
		new Thread() {
			public void run() {
				// what starts as failure. Any code other than 1, or any exception, sends 10002.
				int what = 10002;
				try {
					JSONObject jo = relay("action", "unbind", "sname", sname);
					if (jo.optInt("code") == 1) {
						// The local binding is cleared before the message is sent, so the handler
						// already sees it as unbound.
						clearBind(sname);
						what = 10000;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(what);
			}
		}.start();
	}
}
