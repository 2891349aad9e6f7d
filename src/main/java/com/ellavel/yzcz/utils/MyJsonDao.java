/*
 * Turns the server's list replies into Data pages of Listitem rows, and posts comments and
 * questions, reporting the outcome of each post to a Handler as a message code. Parsing is
 * lenient: a reply without "code" counts as success, and a bad row or head entry is logged and
 * dropped instead of failing the page.
 */
package com.ellavel.yzcz.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;

/**
 * 本应用的列表解析和提交（评论、提问）
 */
public class MyJsonDao {

	/**
	 * 解析文章列表（cp、cx、cq、yongche、车语作者等）。
	 * {"code":1,"def":1,"head":{..}或[..],"list":[{"id","title","des","icon","adddate","source","author"}]}
	 * code==0 时抛出 DataException(msg)；json 不对或没有 list 时抛出 JSONException。
	 * head 为对象：headtype=0，obj=Listitem；为非空数组：headtype=1，obj=List&lt;Listitem&gt;；没有：headtype=-1
	 */
	public static Data parseJson(String json, String type) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code") && jsonobj.getInt("code") == 0) {
			throw new DataException(jsonobj.optString("msg"));
		}
		Data data = new Data();
		// A missing "def" defaults to 1, the value the list test reads as meaning more pages are
		// left to load.
		data.loadmorestate = jsonobj.optInt("def", 1);

		JSONArray jsonay = jsonobj.getJSONArray("list");
		for (int i = 0; i < jsonay.length(); i++) {
			// 单条出错（如缺少 id、title）就跳过这一条
			try {
				data.list.add(parseItem(jsonay.getJSONObject(i), type));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// There is no head unless one of the branches below parses one; a head array in which
		// every entry fails also leaves -1 and null.
		data.headtype = -1;
		data.obj = null;
		Object head = jsonobj.opt("head");
		if (head instanceof JSONObject) {
			try {
				data.obj = parseItem((JSONObject) head, type);
				data.headtype = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (head instanceof JSONArray) {
			JSONArray headArray = (JSONArray) head;
			List<Listitem> heads = new ArrayList<Listitem>();
			for (int i = 0; i < headArray.length(); i++) {
				try {
					heads.add(parseItem(headArray.getJSONObject(i), type));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (heads.size() > 0) {
				data.headtype = 1;
				data.obj = heads;
			}
		}
		return data;
	}

	/**
	 * Copies one JSON row into a Listitem tagged with the list type. Only "id" and "title" are
	 * required, and getString throws when either is missing. The date comes from "adddate", else
	 * "datetime", else "pubdate" (empty when none is present), and the source comes from "source",
	 * else "from".
	 */
	private static Listitem parseItem(JSONObject obj, String type) throws Exception {
		Listitem o = new Listitem();
		o.sa = type;
		o.nid = obj.getString("id");
		o.title = obj.getString("title");
		o.des = obj.optString("des");
		o.icon = obj.optString("icon");
		if (obj.has("adddate")) {
			o.u_date = obj.getString("adddate");
		} else if (obj.has("datetime")) {
			o.u_date = obj.getString("datetime");
		} else {
			o.u_date = obj.optString("pubdate");
		}
		o.author = obj.optString("author");
		o.other = obj.has("source") ? obj.getString("source") : obj.optString("from");
		// Runs last because it builds n_mark from sa and nid; the DBHelper test shows sa "chexing"
		// with nid "9" giving "chexing_9".
		o.getMark();
		return o;
	}

	/**
	 * 提交文章评论（在工作线程里调用）。成功 h.sendEmptyMessage(1)，失败 2
	 */
	public static void article_comment(String id, String name, String content, String avartar,
			Handler h) {
		// Stays 2 for any reply whose code is not 1 and for any exception, such as a network
		// failure or a body that is not JSON, so the handler gets exactly one message either way.
		int what = 2;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("id", id));
			param.add(new BasicNameValuePair("name", name));
			param.add(new BasicNameValuePair("content", content));
			param.add(new BasicNameValuePair("avartar", avartar));
			JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(
					Urls.main + "/api_v2.php?action=comment", param).trim());
			if (jo.optInt("code") == 1) {
				what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		h.sendEmptyMessage(what);
	}

	/**
	 * 提交问题（在工作线程里调用）。10000 成功，10001 新浪授权失效需要重新绑定，10002 失败
	 */
	public static void question_commit(String question, String name, Handler h) {
		int what = 10002;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("question", question));
			param.add(new BasicNameValuePair("name", name));
			param.add(new BasicNameValuePair("sname", "sina"));
			JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(
					Urls.main + "/faq.php?action=ask", param).trim());
			int code = jo.optInt("code");
			if (code == 1) {
				what = 10000;
			} else if (code == 2) {
				// Code 2 also drops the saved "sina" binding, so the user has to bind again; every
				// other code, and any exception, leaves 10002.
				what = 10001;
				WeiboShareDao.clearBind("sina");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		h.sendEmptyMessage(what);
	}
}
