/*
 * Shows a list of comment entries, each with its text and date, fetched from the
 * user_comment_list.php endpoint. The base ListFragment drives loading and calls getDataFromNet,
 * which builds the query from the fields mParttype and mOldtype and hands the response to
 * parseJson. getListItemview then binds each parsed item to a row. Ad rows, list dividers, item
 * clicks and clicks on the loading view are all turned off.
 */
package com.ellavel.yzcz.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment_comment_user extends ListFragment<Listitem> {
	public static ListFragment newInstance(String url, String type) {
		ListFragment_comment_user tf = new ListFragment_comment_user();
		tf.initType(url, type);
		return tf;
	}

	@Override
	public void findView() {
		// Cleared before calling the base findView, so that setup runs with ads already off.
		isShowAD = false;
		super.findView();
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
		mListview.setBackgroundResource(R.color.layout_bg);
	}

	@Override
	public void addListener() {
		super.addListener();
		// Clearing both listeners after super.addListener() replaces whatever the base class
		// attached, so rows and the loading view ignore taps.
		mListview.setOnItemClickListener(null);
		mLoading.setOnClickListener(null);
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row is reused as is, and only a null view inflates the layout.
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment_user, null);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);
		TextView date = (TextView) view.findViewById(R.id.listitem_date);
		date.setText(item.u_date);
		des.setText(item.des);
		return view;
	}

	@Override
	public View getListHeadview(Object item, int position) {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int adsize, boolean isfirst, String parttype) throws Exception {
		// The page, adsize and isfirst arguments play no part in the request, so every call asks
		// for the same list.
		String strs = JsonDao.getInfo(Urls.main + "/user_comment_list.php?id=" + mParttype + "&name=" + mOldtype);


		return parseJson(strs);
	}

	// 解析数据
	@Override
	public Data parseJson(String strs) throws Exception {
		Data d = new Data();
		JSONObject obj = new JSONObject(strs);

		// A missing "list" key throws, and any entry without content or comment_datetime aborts
		// the whole parse.
		JSONArray json = obj.getJSONArray("list");
		ArrayList<Listitem> al = new ArrayList<>();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			obj = json.getJSONObject(i);
			Listitem o = new Listitem();
			o.des = obj.getString("content");
			o.u_date = obj.getString("comment_datetime");
			al.add(o);
		}
		d.list = al;
		return d;
	}
}
