/*
 * Fetches microblog timelines and comment lists over HTTP and parses their JSON into WeiboItemInfo
 * and Items lists. It also posts share requests on a background thread and reports the outcome to
 * a caller's Handler. getJsonString_weibo_qq relies on getInfo_weibo, which adds the stored user
 * setting and a key to the given URL before the GET. The share methods map the server's numeric
 * code to Message.what values: 10000 for success, 10001 when binding is needed and 10002 for
 * failure. On code 2 they also clear the stored share state for that service. All callers share
 * the static date formatters.
 */
package com.ellavel.yzcz.utils;

import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Items;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.loadimage.Utils;
import com.ellavel.wb.WeiboDao;
import com.ellavel.yzcz.R;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyWeiboDao extends WeiboDao {
	
	 /**
	  * Matches created_at values that use English weekday and month names, a numeric zone offset
	  * and the year at the end; Locale.US keeps those names parseable whatever the device locale
	  * is.
	  */
	 static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	 static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	 /**
	  * buildDate uses df for dates that are not today and df2 for a time of day today.
	  */
	 static SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm");
	 static SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");

	/**
	 * Each status becomes one WeiboItemInfo. A missing required field throws out of getString and
	 * aborts the whole list, while the picture fields and the retweeted status are optional.
	 */
	public static ArrayList getJsonString_weibo_qq(String url) throws Exception {
		JSONObject json = new JSONObject(getInfo_weibo(url));
		JSONArray statuses = json.getJSONArray("statuses");
		ArrayList al = new ArrayList();
		for (int i = 0, count = statuses.length(); i < count; i++) {
			WeiboItemInfo o = new WeiboItemInfo();
			JSONObject obj = statuses.getJSONObject(i);
			o.setCreated_at(sdf.parse(obj.getString("created_at")));
			o.setCreated_str(obj.getString("timestamp"));
			o.setcCount(obj.getString("comments_count"));
			JSONObject user = obj.getJSONObject("user");
			// Only the outer author's avatar URL gets "/120" appended; the retweeted author's URL
			// below is kept as given.
			o.setProfile_image_url(user.getString("profile_image_url") + "/120");
			o.setName(user.getString("name"));
			o.setUserID(user.getString("id"));
			o.setId(obj.getString("id"));
			o.setSource(obj.getString("source"));
			o.setText(obj.getString("text"));
			o.setrCount(obj.getString("reposts_count"));

			// A status without pictures throws here and is still kept. Because the three reads
			// share one try, a missing bmiddle_pic also skips the thumbnail and original.
			try {
				o.setBmiddle_pic(obj.getString("bmiddle_pic"));
				o.setThumbnail_pic(obj.getString("thumbnail_pic"));
				o.setOriginal_pic(obj.getString("original_pic"));
			} catch (Exception e) {
			}
			// If retweeted_status is absent or any of its required fields fails, the status is
			// added without a retweet rather than dropped.
			try {

				JSONObject re = obj.getJSONObject("retweeted_status");

				WeiboItemInfo ro = new WeiboItemInfo();
				ro.setCreated_at(sdf.parse(re.getString("created_at")));

				ro.setcCount(re.getString("comments_count"));
				JSONObject user1 = re.getJSONObject("user");
				ro.setProfile_image_url(user1.getString("profile_image_url"));
				ro.setName(user1.getString("name"));
				ro.setUserID(user1.getString("id"));
				ro.setId(re.getString("id"));
				ro.setSource(re.getString("source"));
				ro.setText(re.getString("text"));
				ro.setrCount(re.getString("reposts_count"));
				try {
					ro.setBmiddle_pic(re.getString("bmiddle_pic"));
					ro.setThumbnail_pic(re.getString("thumbnail_pic"));
					ro.setOriginal_pic(re.getString("original_pic"));
				} catch (Exception e) {
				}
				o.setRetweeted(ro);
				o.setRetweetedID(ro.getId());
			} catch (Exception e) {
			}
			al.add(o);
		}
		return al;
	}

	/**
	 * Returns "" for null. A date on the same calendar day as now gives the today prefix plus
	 * HH:mm; any other date gives month, day and time, without the year.
	 */
	public static String buildDate(Date date1) {
		Date now = new Date();
		String str = "";
		if (date1 != null) {

			if (now.getYear() == date1.getYear()
					&& now.getMonth() == date1.getMonth()
					&& now.getDate() == date1.getDate()) {
				str = "今天  " + df2.format(date1);
			} else {
				str = df.format(date1);
			}
		}
		return str;
	}

	/**
	 * 获取评论列表
	 */
	public static ArrayList weibo_get_commentlist_m(String sname, String sid,
			String pagetime, String twitterid, String pageflag) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", "qq"));
		param.add(new BasicNameValuePair("sid", sid));
		// reqnum asks for 20 comments per page. pagetime, twitterid and pageflag are passed
		// through as text for the server's paging, so a null becomes "null" through the + "".
		param.add(new BasicNameValuePair("reqnum", "20"));
		param.add(new BasicNameValuePair("pagetime", pagetime + ""));
		param.add(new BasicNameValuePair("twitterid", twitterid + ""));
		param.add(new BasicNameValuePair("pageflag", pageflag + ""));
		param.add(new BasicNameValuePair("action", "comments"));
		ArrayList al = new ArrayList();
		// A network or parsing failure is only logged, and the method returns the items parsed so
		// far, possibly an empty list, never null.
		try {

			String str = MySSLSocketFactory.getinfo("http://push.cms.example/wb/api_v2.php",
					param);
			JSONObject json = new JSONObject(str).getJSONObject("data");
			JSONArray info = json.getJSONArray("info");
			for (int i = 0, count = info.length(); i < count; i++) {
				JSONObject obj = info.getJSONObject(i);
				Items o = new Items();
				o.nid = obj.getString("id");
				o.des = obj.getString("text");
				// Appending "000" scales the timestamp text by 1000, so "123" becomes "123000";
				// u_date keeps the raw value.
				o.other = obj.getString("timestamp") + "000";
				o.title = obj.getString("nick");
				o.icon = obj.getString("head");
				o.u_date = obj.getString("timestamp");
				al.add(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return al;
	}

	/**
	 * The URL must already hold a query string, because the added parameters start with "&". On
	 * any failure a network error toast is shown and null is returned.
	 */
	public static String getInfo_weibo(String url) throws Exception {
		String s = null;
		HttpClient httpclient = null;
		try {
			String url_new = url + "&uid="
					+ PerfHelper.getStringData("p_user_setting") + "&e="
					+ JniUtils.getkey();
			httpclient = MySSLSocketFactory.getNewHttpClient();
			HttpGet h = new HttpGet(url_new);
			HttpResponse response = httpclient.execute(h);
			s = EntityUtils.toString(response.getEntity(), "utf-8");

		} catch (Exception e) {
			Utils.showToast(R.string.network_error);
			e.printStackTrace();
		} finally {
			// Shutdown releases the connection once the body is read, and also after a failure.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return s;
	}

	/**
	 * Builds the parameters on the caller's thread, then posts on a new thread. Exactly one
	 * Message is sent to handler, with the mapped result in what and the text to show in obj.
	 */
	public static void weibo_share_article(final String sname,
			final String comment, final String picurl, final Handler handler,
			final boolean isArticle) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "share"));
		// A picurl that is null, empty or the text "null" is left out of the request.
		if (picurl != null && !"".equals(picurl) && !"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl", picurl));
		}
		param.add(new BasicNameValuePair("comment", comment));

		final Message msg = new Message();

		// 设置微博类型
		// “qq” -> 腾讯微博
		// “sina” -> 新浪微博

		if ("sina".equals(sname)) {
			msg.arg2 = 1;
		}

		else if ("qq".equals(sname)) {
			msg.arg2 = 2;
		}
		new Thread() {
			public void run() {
				try {
					// connect the share url
					String json = MySSLSocketFactory.getinfo(
							"http://push.cms.example/wb/api_v2.php", param);
					JSONObject jo = new JSONObject(json.trim());
					// A code outside 0 to 3 stays in what unchanged, and obj stays null.
					msg.what=jo.getInt("code");
					// 状态
					// 0 => 失败
					// 1 => 成功
					// 2 => 授权失败（需要重新授权）
					// 3 => 已分享过，不需重复分享
					if (msg.what==1) {

						msg.what = 10000;
						msg.obj = "分享成功";// 分享成功
					} else {
						switch (msg.what) {
						case 0:
							msg.what = 10002;
							msg.obj = jo.getString("msg");
							break;
						// Code 2 means authorization failed. The text asks to rebind if the
						// service was marked bound, or to bind first otherwise. Then the bound
						// flag, name, image and id stored under keys suffixed with sname are
						// cleared.
						case 2:
							msg.what = 10001;
							if (PerfHelper.getBooleanData("p_share_state_setting"+sname)) {
								msg.obj = "请重新绑定";
							} else {
								msg.obj = "请先绑定";// 授权失败（需要重新授权）
							}
							PerfHelper.setInfo("p_share_state_setting"+sname, false);
							PerfHelper.setInfo("p_share_name_setting"+sname, "");
							PerfHelper.setInfo("p_share_user_image_setting"+sname, "");
							PerfHelper.setInfo("p_share_user_id_setting"+sname, "");
							break;
						case 3:
							msg.what = 10002;
							if (isArticle) {
								msg.obj = "文章已分享";
							} else {
								msg.obj = "图片已分享";
							}
							break;
						}
					}
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Follows the same flow as weibo_share_article but also sends the article url and a title.
	 * arg2 is set only for "renren", and code 0 shows a fixed failure text instead of the server's
	 * msg.
	 */
	public static void weibo_share_article_renren(final String sname,
			final String comment, final String picurl, final String aurl,
			final String atitle, final Handler handler, final boolean isArticle) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "share"));
		if (picurl != null && !"".equals(picurl) && !"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl", picurl));
		}
		param.add(new BasicNameValuePair("comment", comment));
		param.add(new BasicNameValuePair("url", aurl));
		String s=atitle;
		// A title over 30 characters is cut to its first 25 plus "...", so a 40-character title
		// becomes 28 characters; titles of 26 to 30 characters pass unchanged.
		if(s!=null&&s.length()>30){
			s=s.substring(0,25)+"...";
		}
		param.add(new BasicNameValuePair("title", s));
		new Thread() {
			public void run() {
				Message msg = new Message();
				if ("renren".equals(sname)) {
					msg.arg2 = 3;
				}
				try {
					String json = MySSLSocketFactory.getinfo(
							"http://push.cms.example/wb/api_v2.php", param);
					JSONObject jo = new JSONObject(json);
					msg.what=jo.getInt("code");
					if (msg.what==1) {
						
						msg.what = 10000;
						msg.obj = "分享成功";// 分享成功
					} else {
						switch (msg.what) {
						case 0:
							msg.what = 10002;
							msg.obj = "分享失败";
							break;
						case 2:
							msg.what = 10001;
							if (PerfHelper.getBooleanData("p_share_state_setting"+sname)) {
								msg.obj = "请重新绑定";
							} else {
								msg.obj = "请先绑定";// 授权失败（需要重新授权）
							}
							PerfHelper.setInfo("p_share_state_setting"+sname, false);
							PerfHelper.setInfo("p_share_name_setting"+sname, "");
							PerfHelper.setInfo("p_share_user_image_setting"+sname, "");
							PerfHelper.setInfo("p_share_user_id_setting"+sname, "");
							break;
						case 3:
							msg.what = 10002;
							if (isArticle) {
								msg.obj = "文章已分享";
							} else {
								msg.obj = "图片已分享";
							}
							break;
						}
					}
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
