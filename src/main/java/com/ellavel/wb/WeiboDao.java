/*
 * Commenting and reposting share one path: a new thread posts the action to the relay through
 * WeiboShareDao.relay. The reply code is mapped to a message for the handler. Code 2 also clears
 * the local binding of that service, so the user has to bind again.
 */
package com.ellavel.wb;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Message;

import com.ellavel.datasource.WeiboShareDao;

/**
 * 微博评论、转发（经微博中转服务器）。回复：10000 成功，10001 需要绑定，10002 失败；obj 都不为 null
 */
public class WeiboDao {

	/**
	 * 评论微博 sid
	 */
	public static void weibo_comment(String sname, String content, String sid, Handler h) {
		send("comment", sname, content, sid, h);
	}

	/**
	 * 转发微博 sid
	 */
	public static void weibo_forwarding(String sname, String content, String sid, Handler h) {
		send("repost", sname, content, sid, h);
	}

	private static void send(final String action, final String sname, final String content,
			final String sid, final Handler h) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// getInt throws when code is missing or not a number. That lands in the catch
					// and reports 10002 with "发送失败".
					JSONObject jo = WeiboShareDao.relay("action", action, "sname", sname, "sid", sid,
							"content", content);
					// 0 失败，1 成功，2 授权失败（需要重新绑定）
					switch (jo.getInt("code")) {
					case 1:
						msg.what = 10000;
						msg.obj = "发送成功";
						break;
					case 2:
						msg.what = 10001;
						msg.obj = "请重新绑定";
						// The binding is cleared before the message is sent, so a handler that
						// checks the binding sees it gone.
						WeiboShareDao.clearBind(sname);
						break;
					default:
						msg.what = 10002;
						msg.obj = jo.optString("msg", "发送失败");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10002;
					msg.obj = "发送失败";
				}
				h.sendMessage(msg);
			}
		}.start();
	}
}
