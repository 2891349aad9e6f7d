/*
 * Each list page comes either from the network as a raw JSON string or from the listinfo cache.
 * Favourites are built in memory from the whole listitemfa table. Read marks go into readitem, one
 * row per n_mark, through two upserts that callers can use in either order.
 */
package com.ellavel.datasource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;

/**
 * 列表数据：本地缓存（listinfo）、网络、收藏（listitemfa）和阅读记录（readitem）
 */
public class DNDataSource {

	/**
	 * 读取缓存的一页json。DBHelper.insert(key, json, type) 以 key = type + page 存入 listinfo。
	 * count 和 parttype 不用。没有缓存或出错时返回 null。
	 */
	public static String list_FromDB(String type, int page, int count, String parttype) {
		try {
			// The cache key is the type followed by the page number. For example, type "hot" with
			// page 0 looks up urlname "hot0".
			return DBHelper.getDBHelper().select("listinfo", "jsonstr", "urlname=?",
					new String[] { type + page });
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从网络取一页列表（不缓存）。参数：sa=类型, offset, count, parttype；公共参数由 JsonDao.getInfo 加上。
	 */
	public static String list_FromNET(String url, String type, int page, int count,
			String parttype, boolean isfirst) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		// When the URL already has a query, the parameters are only appended with '&'. Otherwise a
		// '?' is added first, which gives a harmless "?&sa=".
		if (url.indexOf('?') < 0) {
			sb.append('?');
		}
		sb.append("&sa=").append(URLEncoder.encode(type, "UTF-8"));
		// page is zero-based. For example, page 2 with count 20 asks for offset 40.
		sb.append("&offset=").append(page * count);
		sb.append("&count=").append(count);
		if (parttype != null && parttype.length() > 0) {
			sb.append("&parttype=").append(URLEncoder.encode(parttype, "UTF-8"));
		}
		return JsonDao.getInfo(sb.toString());
	}

	/**
	 * POST 表单参数，返回服务器的原始json
	 */
	public static String list_FromNET(String url, List<NameValuePair> params) throws Exception {
		return MySSLSocketFactory.getinfo(url, params);
	}

	/**
	 * 收藏列表，最新收藏在前。showType："0" 文章，"1" 图片
	 */
	public static Data list_Fav(String showType, int page, int count) throws Exception {
		// 按插入顺序全部读出，在这里按类型过滤、倒序、分页
		List<Listitem> all = DBHelper.getDBHelper().select("listitemfa", Listitem.class, null, 0,
				Integer.MAX_VALUE);
		List<Listitem> fav = new ArrayList<Listitem>();
		// Reading from the end reverses the insertion order, so the newest favourites come first.
		for (int i = all.size() - 1; i >= 0; i--) {
			Listitem o = all.get(i);
			if (showType.equals(o.show_type)) {
				fav.add(o);
			}
		}
		Data data = new Data();
		data.headtype = -1;
		// For example, page 1 with count 10 and 15 matching rows copies indexes 10 to 14. That
		// gives 5 items, so loadmorestate becomes 0.
		int start = page * count;
		for (int i = start; i < fav.size() && i < start + count; i++) {
			data.list.add(fav.get(i));
		}
		// A full page gives 1 even when no rows remain. When the total is an exact multiple of
		// count, the next request returns an empty page.
		data.loadmorestate = data.list.size() == count ? 1 : 0;
		return data;
	}

	/**
	 * 确保 readitem 有 n_mark 这一行（read、shorturl 取表的默认值 'false'、''）；已存在时只补上还没有的
	 * share_image（列表点开时先记下了 read）
	 */
	public static void insertRead(String n_mark, String shareImage) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("n_mark", n_mark);
			cv.put("share_image", shareImage);
			// n_mark 是 UNIQUE，已有这一行时不插入
			SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
			// The insert must run before the UPDATE, so a new row gets its share_image at once. An
			// existing row keeps a non-empty share_image, because the UPDATE only fills in null or
			// '' values.
			db.insertWithOnConflict("readitem", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			db.execSQL("UPDATE readitem SET share_image=? WHERE n_mark=? AND (share_image IS NULL OR share_image='')",
					new Object[] { shareImage, n_mark });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * UPDATE table SET column=value WHERE n_mark=?；没有这一行就插入一行
	 */
	public static void updateRead(String table, String n_mark, String column, String value) {
		try {
			DBHelper helper = DBHelper.getDBHelper();
			// The update-then-insert is serialised only against other code that locks this same
			// helper object.
			synchronized (helper) {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(column, value);
				// update returns the number of rows changed. A result of 0 means no row has this
				// n_mark, so the value is inserted together with n_mark.
				if (db.update(table, cv, "n_mark=?", new String[] { n_mark }) == 0) {
					cv.put("n_mark", n_mark);
					db.insert(table, null, cv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
