/*
 * Runs a keyword search over Q&A entries and lists the matching questions. The search button
 * checks the trimmed keyword and stores it in mOldtype. It then hides the keyboard, drops the
 * current adapter and calls initData. getDataFromNet posts its oldtype argument as the keyword and
 * passes the reply to parseJson, which builds the Data. JSONException, including the one thrown
 * for an empty list, goes to myHandler as 1007, which shows a toast or the no-data view. Every
 * other error goes to the base mHandler as 1004.
 */
package com.ellavel.yzcz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment_qa_search extends ListFragment<Listitem> {
	private EditText edit_text;
	private TextView text_clear;
	/**
	 * 无数据
	 */
	private TextView text_no_data;	
	public static BaseFragment<Listitem> newInstance(String type, String parttype) {
		ListFragment_qa_search tf = new ListFragment_qa_search();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		layout_id = R.layout.list_search;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(R.layout.footer, null);// 初始化mList_footer
		// Icon size scales from the stored phone width at 99/480 and 88/480 with integer division;
		// a width of 720 gives 148 by 132.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		findView();
		addListener();
	}
	
	@Override
	public void findView() {
		super.findView();
		mList_footer.setBackgroundColor(getResources().getColor(R.color.layout_bg));
		mLoading.setVisibility(View.GONE);
		text_no_data = (TextView) mMain_layout.findViewById(R.id.text_no_data);
		edit_text = (EditText) mMain_layout.findViewById(R.id.edit_text);
		text_clear = (TextView) mMain_layout.findViewById(R.id.text_clear);
		text_clear.setVisibility(View.GONE);
		text_clear.setOnClickListener(listener);
		mMain_layout.findViewById(R.id.search_btn).setOnClickListener(listener);
		
		// The clear button shows only while the trimmed text is non-empty, so a field holding only
		// spaces keeps it hidden.
		edit_text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if(edit_text.getText().toString().trim().length()>0)
					text_clear.setVisibility(View.VISIBLE);
				else
					text_clear.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean dealClick(Listitem item, int position) {
		if (item != null) {
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(R.string.activity_article));
			intent.putExtra("item", item);
			intent.putExtra("items", (Serializable)mlistAdapter.datas);
			// ListView positions count header views, so they are subtracted to index into datas;
			// with one header, position 3 becomes 2.
			intent.putExtra("position", position - mListview.getHeaderViewsCount());
			startActivity(intent);
		}
		// Returns true even when item is null and nothing was started.
		return true;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_clear:
				edit_text.setText("");
				break;
			case R.id.search_btn:
				String word = edit_text.getText().toString().trim();
				// An empty keyword only shows a toast; the current list and keyword stay as they
				// were.
				if(word.length()<=0){
					Utils.showToast("请输入关键字");
					return;
				}
				// The keyword is stored before initData so that the request and parseJson, which
				// builds each item's sa from mOldtype, both use the new word.
				mOldtype = word;
				hideInputBoard();
				// The old adapter is cleared and set to null so the new results start a fresh
				// list; with a null adapter, a 1007 reply shows text_no_data instead of a toast.
				if (mlistAdapter != null) {
					mHandler.sendEmptyMessage(1002);
					mlistAdapter.datas.clear();
					mlistAdapter.notifyDataSetChanged();
					mlistAdapter = null;
				}
				text_no_data.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Data parseJson(String strs)throws Exception {
		Data data = new  Data();
		JSONObject jsonobj = new JSONObject(strs);
		// Only a code of 0 is treated as a failure and thrown with the server's msg; a missing
		// code or any other value carries on.
		if (jsonobj.has("code")) {// 代表有异常
			int code = jsonobj.getInt("code");
			if (code == 0) {// 异常
				throw new Exception(jsonobj.getString("msg"));
			}
		}
		if (jsonobj.has("def"))// 是否数据完整
			data.loadmorestate = jsonobj.getInt("def");
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		// An empty list throws a JSONException with an empty message, which onDataError sends to
		// myHandler as 1007.
		if (count <= 0)
			throw new JSONException("");// 提示无数据
		Listitem o;
		JSONObject obj;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj = jsonay.getJSONObject(i);
			// getString throws when id or title is missing, so that entry is skipped and the loop
			// goes on with the next one.
			try {
				// With keyword "tire", sa becomes "tire_qa_search".
				o.sa = new StringBuilder().append(mOldtype).append("_qa_search").toString();
				o.nid = obj.getString("id");
				o.title = obj.getString("title");
				if (obj.has("answer"))
					o.des = obj.getString("answer");
				if (obj.has("adddate"))
					o.u_date = obj.getString("adddate");
				if (obj.has("avatar"))
					o.icon = obj.getString("avatar");
				// MyAraticleFragment checks other3 for "qa" to open these items with the Q&A
				// article URL.
				o.other3 = "qa";
				o.getMark();
				data.list.add(o);
			} catch (Exception e) {
			}
		}
		return data;
	}
	
	@Override
	public void onDataError(Exception e) {
		e.printStackTrace();
		Message msg = new Message();
		if (e instanceof JSONException) {
			msg.what = 1007;
			msg.obj = e.getMessage();
			myHandler.sendMessage(msg);
		} else {
			msg.what = 1004;
			msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		}
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case 1007:// 提示无新数据
				mLoading.setVisibility(View.GONE);
				initfooter();
				// When rows are already shown (a later page came back empty), a toast appears,
				// using nodata_tip if the message is empty; otherwise the full-screen no-data text
				// is shown.
				if (mlistAdapter != null && mlistAdapter.datas != null && mlistAdapter.datas.size() > 0) {
					if (msg.obj != null && msg.obj.toString().length() > 0)
						Utils.showToast(msg.obj.toString());
					else
						Utils.showToast(nodata_tip);
				} else
					text_no_data.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void update() {
		// Hides any earlier no-data text before the base class reloads.
		text_no_data.setVisibility(View.GONE);
		super.update();
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row view is reused; only the question title is set on it.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_qa_search, null);
		}
		TextView question = (TextView) view.findViewById(R.id.item_qa_question);
		question.setText(item.title);
		return view;
	}
	
	@Override
	public View getListHeadview(Object obj, int type) {
		return null;
	}

	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}
	
	/**
	 * 隐藏键盘输入
	 */
	private void hideInputBoard() {
		// The field takes focus first so its window token can be used to close the soft keyboard.
		edit_text.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype)throws Exception {
		// Returns null; search results come only from getDataFromNet.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,String parttype)throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("keyword",oldtype));
		// The url argument is replaced. The offset is page times count, so page 2 with count 20
		// asks for offset 40.
		url = new StringBuilder().append(Urls.main).append("/faq.php?action=search_ask&offset=")
		.append(page * count).append("&count=").append(count).toString();
		String json = DNDataSource.list_FromNET(url, param);
		Data data = parseJson(json);
		return data;
	}
}
