/*
 * Shows a paged list of questions with answers and avatars from faq.php, topped by a search bar
 * that opens the Q&A search screen. The base ListFragment drives loading and calls getDataFromNet
 * for each page, which requests offset page*count, parses the response and caches the raw JSON.
 * getListItemview colours questions already marked read. The fragment also toggles MainActivity's
 * shared title_setting button: it is always shown on create, and on resume, pause and view
 * destruction it is shown or hidden only while a fragment tagged "parg3" is in the fragment
 * manager.
 */
package com.ellavel.yzcz.fragment;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.ui.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 问答
 */
public class ListFragment_qa extends ListFragment<Listitem> {

	private View search_layout;

	public static BaseFragment<Listitem> newInstance(String type, String parttype) {
		ListFragment_qa tf = new ListFragment_qa();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// Set before calling the base onCreateView, so it runs with the list_qa layout.
		layout_id = R.layout.list_qa;
		isShowButton(true);
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Without a fragment tagged "parg3", the button is left as it is.
		if (getFragmentManager().findFragmentByTag("parg3") != null) {
			isShowButton(false);
		}
	}

	public void onResume() {
		super.onResume();
		if (getFragmentManager().findFragmentByTag("parg3") != null) {
			isShowButton(true);
		}
	}

	public void onPause() {
		super.onPause();
		if (getFragmentManager().findFragmentByTag("parg3") != null) {
			isShowButton(false);
		}
	}

	@Override
	public void findView() {
		super.findView();
		mList_footer.setBackgroundResource(R.color.layout_bg);
		search_layout = mMain_layout.findViewById(R.id.search_layout);
		search_layout.setVisibility(View.VISIBLE);
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// The intent names only an action string from resources, so the system resolves
				// the target screen, and the extra parttype "search_qa" goes with it.
				mIntent.setAction(mContext.getResources().getString(R.string.activity_helper_qa_search));
				mIntent.putExtra("parttype", "search_qa");
				startActivity(mIntent);
			}
		});
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_qa, null);
		TextView question = (TextView) view.findViewById(R.id.item_qa_question);
		TextView answer = (TextView) view.findViewById(R.id.item_qa_answer);
		ImageView icon = (ImageView) view.findViewById(R.id.item_qa_icon);

		// Counts readitem rows with this item's n_mark and read='true', with n_mark quoted by
		// sqlEscapeString. In lists whose mOldtype starts with FAV_TAG, read questions stay black.
		// The query runs each time a row is bound.
		if (DBHelper.getDBHelper().counts("readitem",
				"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark)) + " and read='true'") > 0
				&& !mOldtype.startsWith("FAV_TAG")) {
			question.setTextColor(mContext.getResources().getColor(R.color.list_read_y));
		} else {
			question.setTextColor(Color.BLACK);
		}
		question.setText(item.title);
		answer.setText(item.des);
		// Avatars are loaded only when the path is longer than 10 characters.
		if (item.icon != null && item.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, icon);
		}
		return view;
	}

	@Override
	public View getListHeadview(Object item, int position) {
		return null;
	}

	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		// The incoming url is replaced. Page 2 with count 20 gives offset 40 and count 20.
		url = Urls.main + "/faq.php?action=list&offset=" + (page * count) + "&count=" + count;
		String json = DNDataSource.list_FromNET(url, new ArrayList());

		Data data = parseJson(json);
		// Only a non-empty result is cached. The first load clears this list type from listinfo,
		// then stores the raw JSON under oldtype plus page.
		if (data != null && data.list != null && data.list.size() > 0) {
			if (isfirst)
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
			DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
		}
		return data;
	}

	// 解析数据
	@Override
	public Data parseJson(String strs) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(strs);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// When present, def is copied into loadmorestate for the base list.
		if (jsonobj.has("def")) {
			data.loadmorestate = jsonobj.getInt("def");
		}

		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// Any failure, such as a missing question, drops only that entry and parsing continues
			// with the next one.
			try {
				// Each item records the list type it was loaded for.
				o.sa = mOldtype;
				if (obj.has("id")) {
					o.nid = obj.getString("id");
				}
				o.title = obj.getString("question");
				if (obj.has("answer")) {
					o.des = obj.getString("answer");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				if (obj.has("avatar")) {
					o.icon = obj.getString("avatar");
				}
				o.other3 = "qa";
				o.getMark();
				data.list.add(o);
			} catch (Exception e) {

			}

		}
		return data;
	}

	/**
	 * Acts on the static MainActivity.title_setting view, which every caller of this method
	 * shares.
	 */
	public void isShowButton(boolean isShow) {
		if (isShow) {
			MainActivity.title_setting.setVisibility(View.VISIBLE);
		} else {
			MainActivity.title_setting.setVisibility(View.GONE);
		}
	}
}
