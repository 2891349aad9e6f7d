package com.ellavel.wb;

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
 * 微博评论、转发（经微博中转服务器）。回复：10000 成功，10001 需要绑定，10002 失败；obj 都不为 null
 */
public class WeiboDao {

	public WeiboDao() {
	}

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

	private static void send(String action, final String sname, String content, String sid,
			final Handler h) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", action));
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("sid", sid));
		param.add(new BasicNameValuePair("content", content));
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(
							"http://push.cms.example/wb/api_v2.php", param).trim());
					// 0 失败，1 成功，2 授权失败（需要重新绑定）
					switch (jo.getInt("code")) {
					case 1:
						msg.what = 10000;
						msg.obj = "发送成功";
						break;
					case 2:
						msg.what = 10001;
						msg.obj = "请重新绑定";
						PerfHelper.setInfo("p_share_state_setting" + sname, false);
						PerfHelper.setInfo("p_share_name_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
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
