/*
 * Shows a paged list of comments for one article. getDataFromNet requests a page from the
 * comment-list API, parseJson turns the reply into Items, and getListItemview renders each one as
 * a row with alternating backgrounds. The article id comes from newInstance and is kept across
 * recreation through the saved instance state. update passes the current data to an OnReflashTotal
 * listener before the base list refreshes.
 */
package com.ellavel.yzcz.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.exceptions.DataException;
import com.ellavel.yzcz.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends ListFragment<Items> {
	public String mArticlid;
	public final static String ARTICLE_ID = "article_id";
	public static CommentsFragment newInstance(String articlId) {
		CommentsFragment tf = new CommentsFragment();
		tf.init(articlId);
		return tf;
	}

	/**
	 * Ads are turned off for this list.
	 */
	public void init(String articlId) {
		mArticlid = articlId;
		isShowAD = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARTICLE_ID, mArticlid);
		super.onSaveInstanceState(outState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		// A fragment rebuilt by the system has no id yet, so it takes the one saved in
		// onSaveInstanceState.
		if (mArticlid == null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(ARTICLE_ID)) {
				mArticlid = savedInstanceState.getString(ARTICLE_ID);
			}
		}
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}
	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Page numbers become item offsets, so page 2 with count 10 requests offset 20.
		String url = Urls.main + "/api_v2.php?action=commentlist" + "&id="
				+ mArticlid + "&offset=" + page * count + "&count=" + count;
		String strs = MySSLSocketFactory.getinfo(url, param);
		return parseJson(strs);
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {
		// Comments come only from the network, and no local copy is read.
		return null;
	}

	@Override
	public Data parseJson(String strs) throws Exception {
		Data d = new Data();
		JSONObject jsonobj = new JSONObject(strs);
		// A reply with no code is treated as success, and code 0 fails with the server's message.
		if(jsonobj.has("code")){
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		// The total comment count is kept as text in date, and it is empty when the reply leaves
		// it out.
		String total = "";
		if(jsonobj.has("count")){
		  total = jsonobj.getString("count");
		}
		ArrayList<Items> al = new ArrayList<Items>();
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		d.date = total;
		return d;
	}
	@Override
	public View getListItemview(View itemView, Items item, int position) {

		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_comment, null);
		}
		TextView title = (TextView) itemView
				.findViewById(R.id.article_comment_user_name);
		TextView content = (TextView) itemView
				.findViewById(R.id.article_comment_text);
		TextView time = (TextView) itemView
				.findViewById(R.id.article_comment_user_name);
		String des = item.des;
		if (des == null || "null".equals(des)) {
			des = "";
		}
		// Even positions get the d_two colour and odd ones get white, so the rows alternate.
		if(position % 2 == 0){
			itemView.setBackgroundColor(mContext.getResources().getColor(R.color.d_two));
		}else{
			itemView.setBackgroundColor(Color.WHITE);
		}
		content.setText(des);
		title.setText(item.title);
		// The name and the date share the name line.
		time.append(" " + item.other);
		return itemView;
	}

	public interface OnReflashTotal {
		public void onReflash(Data d);
	}
	
	/**
	 * Must be set before update runs, because update calls it straight away.
	 */
	public OnReflashTotal mOnReflashTotal;

	public void update() {
		mOnReflashTotal.onReflash(mData);
		super.update();
	}

	@Override
	public boolean dealClick(Items item, int position) {
		// Every click is reported as handled, with no further action.
		return true;
	}
}
