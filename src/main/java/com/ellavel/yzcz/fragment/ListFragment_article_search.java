/*
 * Runs a keyword search over articles and lists the results. The search button stores the trimmed
 * word in mOldtype, clears any existing results and calls initData. getDataFromNet sends that word
 * as the "keyword" parameter along with an offset-based paging URL. parseJson turns the reply into
 * Listitems tagged with the word. Each row is coloured by its read state in the "readitem" table.
 * Parse failures reach onDataError, which sends them to the local myHandler. Other errors go to
 * the inherited mHandler.
 */
package com.ellavel.yzcz.fragment;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment_article_search extends ListFragment<Listitem> {

	private EditText edit_text;
	private TextView text_no_data;
	private TextView text_clear;
	public static BaseFragment<Listitem> newInstance(String type, String parttype) {
		ListFragment_article_search tf = new ListFragment_article_search();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		layout_id = R.layout.list_search;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	public void findView() {
		super.findView();
		mLoading.setVisibility(View.GONE);
		// The header height keeps a 211:480 ratio to the phone width. For example, a width of 720
		// gives 720*211/480 = 316 after integer division.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 211/480;
		mHead_Layout= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		text_no_data = (TextView) mMain_layout.findViewById(R.id.text_no_data);
		edit_text = (EditText) mMain_layout.findViewById(R.id.edit_text);
		text_clear = (TextView) mMain_layout.findViewById(R.id.text_clear);
		text_clear.setVisibility(View.GONE);
		text_clear.setOnClickListener(listener);
		mMain_layout.findViewById(R.id.search_btn).setOnClickListener(listener);
		edit_text.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(edit_text.getText().toString().trim().length()>0){
					text_clear.setVisibility(View.VISIBLE);
				}
				else{
					text_clear.setVisibility(View.GONE);
				}
			}}
					);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.text_clear:	
					// Setting empty text fires afterTextChanged, which hides the clear control
					// again.
					edit_text.setText("");
						break;
				case R.id.search_btn:
					String word = edit_text.getText().toString().trim();
					// An empty or all-space entry only shows a prompt. No request is made and the
					// current list stays as it is.
					if (word.length() <= 0) {
						Utils.showToast("请输入关键字");
						break;
					}
					// mOldtype is reused as the search word: it becomes the keyword sent to the
					// server and the prefix of each item's sa tag.
					mOldtype = word;
					hideInputBoard();
					// The old adapter's items are cleared and the adapter is dropped before
					// reloading, so the previous keyword's results aren't shown under the new
					// search.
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
			}
		}
	};
	
	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(R.layout.footer, null);
		// The icon size scales with phone width. For example, a width of 720 gives 148 by 132.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99/480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88/480;
		mIcon_Layout=new LinearLayout.LayoutParams(w, h);
		// findView must run before addListener, because findView looks up the views and attaches
		// the text watcher.
		findView();
		addListener();
	}

	@Override
	public void onDataError(Exception e) {
		e.printStackTrace();
		Message msg = new Message();
		// A JSONException, including the empty-list case thrown by parseJson, goes to myHandler's
		// 1007 case. Any other exception, such as the server-error Exception from parseJson, goes
		// to mHandler as 1004.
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
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1007:
				mLoading.setVisibility(View.GONE);
				initfooter();
				// If results are already listed, this was a later page that failed, so only a
				// toast is shown. It uses the exception message, or nodata_tip when the message is
				// empty, as with the "" thrown for an empty list. With no results listed, the "no
				// data" text is shown instead.
				if (mlistAdapter != null && mlistAdapter.datas != null
						&& mlistAdapter.datas.size() > 0) {
					if (msg != null && msg.obj != null
							&& msg.obj.toString().length() > 0) {
						Utils.showToast(msg.obj.toString());// 返回错误信息
					} else {
						Utils.showToast(nodata_tip);// 默认信息
					}
				} else {
					text_no_data.setVisibility(View.VISIBLE);// 应该是是0页 +没有信息
				}
				break;
			}
		}
	};

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype)
			throws Exception {
		// Search results are never read from the local database. This method always returns null.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		String json = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("keyword", oldtype));
		// The offset is page times count. For example, page 2 with count 20 requests
		// offset=40&count=20.
		String req = Urls.main
				+ "/faq.php?action=search_article&offset=" + page * count
				+ "&count=" + count;
		json = DNDataSource.list_FromNET(req,param);// 读取网络数据
		Data data = parseJson(json);
		return data;
	}
	@Override
	public Data parseJson(String strs) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(strs);
		// A "code" of 0 means the server reported an error. Its "msg" becomes the exception
		// message. A missing "code" field is treated as success.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {// 如果解析出错
				throw new Exception(jsonobj.getString("msg"));// 返回错误信息
			}
		}
		if (jsonobj.has("def")) {
			data.loadmorestate = jsonobj.getInt("def");
		}

		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		// An empty "list" throws an empty JSONException. onDataError turns this into the "no data"
		// or toast handling above.
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
				// An item that lacks "id" or "title" is skipped silently and the rest are still
				// parsed.
				try {
					o.sa = mOldtype + "_search";
					o.nid = obj.getString("id");
					o.title = obj.getString("title");
					if (obj.has("datetime"))
						o.u_date = obj.getString("datetime");
					// getMark is called after nid and sa are set.
					o.getMark();
					data.list.add(o);
				} catch (Exception e) {
				}
			}
		} else {
			throw new JSONException("");
		}
		return data;
	}
	public void update() {
		text_no_data.setVisibility(View.GONE);
		super.update();
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_search, null);
		TextView title = (TextView) view.findViewById(R.id.item_search_title);
		TextView date = (TextView) view.findViewById(R.id.item_search_date);
		// the mark contains the search word, so quotes are escaped for the SQL literal
		if (DBHelper.getDBHelper().counts("readitem",
				"n_mark='" + String.valueOf(item.n_mark).replace("'", "''") + "' and read='true'") > 0
				&& !mOldtype.startsWith("FAV_TAG")) {
			title.setTextColor(getResources().getColor(
					R.color.list_read_y));
		} else {
			title.setTextColor(getResources().getColor(
					R.color.list_read_n));
		}
		title.setText(item.title);
		date.setText(item.u_date);
		return view;
	}
	View headview;
	@Override
	public View getListHeadview(Object obj_adv, int updatetime) {
		// One header view is inflated lazily and shared by both getListHeadview overloads. Each
		// call rebinds its title and icon.
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead,
					null);
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem o) {
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead,
					null);
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The icon path from the item is joined to Urls.main to form the image URL.
		ShareApplication.mImageWorker.loadImage(Urls.main + o.icon, iv);
		tv.setText(o.title);
		return headview;
	}

	private void hideInputBoard() {
		// Focus is requested on the field first so that its window token is available when the
		// soft keyboard is hidden.
		edit_text.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}
}
