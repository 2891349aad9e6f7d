/*
 * Shows the details of one car type: a header with an icon, a description and a link image,
 * followed by one row per section, and each row holds a three-column grid of items. findView sets
 * up the header and the sizes, then initData starts a background thread that parses cached JSON
 * from the local database and then fetches fresh JSON from the server. After each successful parse
 * it sends message 1001, so the handler calls update() on the UI thread to rebuild the list.
 * parseJson fills the shared item's description, link and icon, and returns section titles in
 * data.list with index-aligned item lists in data.obj.
 */
package com.ellavel.yzcz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.MyGridView;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment_chexing_detail extends Fragment {
	private static final String KEY_CONTENT_OLDTYPE = "ListFragment_chexing_detail:oldtype";
	private static final String KEY_CONTENT_PARTTYPE = "ListFragment_chexing_detail:parttype";
	private static final String KEY_CONTENT_ITEM = "ListFragment_chexing_detail:item";

	private View main_view, list_head;
	private ListView listview;
	private Context mContext;
	/**
	 * Passed to getDataByDB as the page length.
	 */
	private int length = 8;
	private Data data = null;
	private List<String> first = new ArrayList<String>();
	private ListAdapter list_adapter;
	/**
	 * Index-aligned with first: entry i holds the items of the section titled first.get(i).
	 */
	private List<List<Listitem>> all_items = new ArrayList<List<Listitem>>();
	private LinearLayout.LayoutParams layout_param;
	private LinearLayout container;
	/**
	 * Sent as the "id" request parameter and used in the cache key "chexing_" + oldtype.
	 */
	private String oldtype;
	private String parttype;
	private Listitem item;
	private LinearLayout loading;
	private ImageView chexing_icon, chexing_guanwang;
	private TextView chexing_text;
	/**
	 * Width of one of the three grid columns, computed in findView.
	 */
	private int columnWidht;
	private RelativeLayout.LayoutParams imgParam;

	public ListFragment_chexing_detail() {

	}

	/**
	 * Arguments given here are lost when the framework recreates the fragment through the
	 * no-argument constructor, which is why onSaveInstanceState stores them and onCreateView
	 * restores them.
	 */
	public ListFragment_chexing_detail(String type, String sub, Listitem item) {
		oldtype = type;
		parttype = sub;
		this.item = item;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	public static ListFragment_chexing_detail newInstance(String type,
			String subtype, Listitem item) {
		ListFragment_chexing_detail mFragment = new ListFragment_chexing_detail(
				type, subtype, item);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// A null parttype means the fragment was recreated, so the type, subtype and item are read
		// back from the saved bundle.
		if (parttype == null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE)) {
				parttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE);
				oldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE);
				item = (Listitem) savedInstanceState
						.getSerializable(KEY_CONTENT_ITEM);
			}
		}
		// main_view is kept across view recreation so the loaded list survives.
		if (main_view == null) {
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.list_chexing_detail, null);
			initListFragment(getActivity(), main_view);
			container.addView(main_view);
		} else {
			// A view can have only one parent, so main_view is detached from the old container
			// before it is added to a new one.
			container.removeAllViews();
			container = new LinearLayout(getActivity());
			container.addView(main_view);
		}
		return container;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_PARTTYPE, parttype);
		outState.putString(KEY_CONTENT_OLDTYPE, oldtype);
		outState.putSerializable(KEY_CONTENT_ITEM, item);
	}

	public void initListFragment(Activity ac, View main_view) {
		mContext = ac;
		this.main_view = main_view;
		findView();
	}

	public void findView() {
		listview = (ListView) main_view.findViewById(R.id.list_id_list);
		loading = (LinearLayout) main_view.findViewById(R.id.loading);
		list_head = LayoutInflater.from(mContext).inflate(R.layout.list_chexing_detail_head, null);
		chexing_icon = ((ImageView) list_head.findViewById(R.id.chexing_icon));
		chexing_text = ((TextView) list_head.findViewById(R.id.chexing_text));
		chexing_guanwang = ((ImageView) list_head.findViewById(R.id.chexing_guanwang));
		listview.addHeaderView(list_head);
		// The default drawable is used unless the icon path has at least two characters.
		if(item.icon!=null && item.icon.length()>1){
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, chexing_icon);
		}else{
			chexing_icon.setImageResource(R.drawable.chexing_item_default);
		}
		// Sizes scale from a 480-pixel reference width; at 480 the grid cell is 132x116 and the
		// column is (480-24)/3 = 152, so each side margin is (152-132)/2 = 10.
		int windowWidth = PerfHelper
				.getIntData(PerfHelper.P_PHONE_W);
		int width=windowWidth*132/480;
		
		int height=windowWidth*116/480;
		layout_param = new LinearLayout.LayoutParams(width, height);
		columnWidht = (windowWidth - 24) / 3;
		int magin = (columnWidht - width) / 2;
		layout_param.leftMargin = magin;
		layout_param.rightMargin = magin;
		
		imgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Image inset inside its cell: 2 pixels at width 480, or 720*2/480 = 3 pixels at width
		// 720.
		int margin=windowWidth*2/480;
		imgParam.setMargins(margin, margin, margin, margin);
		addListener();
		initData("");
	}
	/**
	 * Runs only on the UI thread through the handler. It builds a new adapter each time, so cached
	 * and then network results simply replace each other.
	 */
	public void update(){
		// One Data is read, even if the loader thread replaces the field meanwhile.
		Data data = this.data;
		if (data != null && data.list != null) {
			chexing_text.setText(item.des);
			chexing_icon.setOnClickListener(listener);
			chexing_guanwang.setOnClickListener(listener);
			first = data.list;
			// parseJson always stores an ArrayList in data.obj, so this cast holds for data it
			// produced.
			all_items = (ArrayList<List<Listitem>>) data.obj;
			list_adapter = new ListAdapter(mContext, first, all_items);
			listview.setAdapter(list_adapter);
			list_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared by the header icon and link image; it opens the web activity with the link parsed
	 * from the JSON "url" field.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				Intent it = new Intent();
				it.setAction(getResources().getString(
						R.string.activity_web_info));
				it.putExtra("url", item.other1);
				it.putExtra("title", item.title+"官网");
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void addListener() {
		// Swallows clicks so they don't reach the list beneath the loading overlay
		loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The cached copy is shown first so content appears quickly, and the network result then
	 * replaces it.
	 */
	public void initData(final String type) {

		loading.setVisibility(View.VISIBLE);

		new Thread() {
			String old;

			@Override
			public void run() {
				try {
					// DB and network share one try block, so an exception while parsing the cache
					// skips the network fetch.
					data = getDataByDB(0, length);
					if (data != null && data.list != null) {
						handler.sendEmptyMessage(1001);
					}
					data = getDataByNet(Urls.main + "/carinfo.php?",
							type);
					if (data != null && data.list != null) {
						handler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A JSON parse error only hides the loading overlay. Any other failure,
					// including the DataException thrown for code 0, also shows the network error
					// toast.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(1010);
					} else {
						handler.sendEmptyMessage(1004);
					}
				}
			}
		}.start();

	}

	/**
	 * An empty or section-less result leaves the cached copy untouched.
	 */
	public Data getDataByNet(String url, String type) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id",oldtype));
		String json = DNDataSource.list_FromNET(url, param);
		Data data = parseJson(json);
		if (data != null && data.list != null && data.list.size() > 0) {
			// 清除
			DBHelper.getDBHelper().delete("listinfo", "listtype=?",
					new String[] { "chexing_" + oldtype });
			DBHelper.getDBHelper().insert("chexing_" + oldtype + "0", json,
					"chexing_" + oldtype);
		}
		return data;
	}

	/**
	 * Returns null for an empty string, null or the literal text "null", so the thread skips its
	 * first update and waits for the network.
	 */
	public Data getDataByDB(int page, int length) throws Exception {
		String json = DNDataSource.list_FromDB("chexing_" + oldtype, 0, 10,
				parttype);
		if (json == null || "".equals(json) || "null".equals(json)) {
			return null;
		}
		return parseJson(json);
	}

	/**
	 * Changes the shared item as a side effect as well as returning the section data.
	 */
	public Data parseJson(String strs) throws Exception {
		JSONObject jsonobj = new JSONObject(strs);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			// A "code" of 0 is treated as a server error, and its "msg" becomes the exception
			// message.
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		if (jsonobj.has("des")) {
			item.des = jsonobj.getString("des");
		}
		if (jsonobj.has("url")) {
			item.other1 = jsonobj.getString("url");
		}
		if (jsonobj.has("icon")) {
			String icon = jsonobj.getString("icon");
			// The icon is replaced only by a non-empty value that differs from the current one.
			if (!icon.equals(item.icon) && icon.length() > 0) {
				item.icon = icon;
			}
		}

		List<String> group = new ArrayList<String>();
		List<List<Listitem>> child = new ArrayList<List<Listitem>>();
		Data data = new Data();
		if (jsonobj.has("list")) {
			JSONArray jsonay = jsonobj.getJSONArray("list");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				List<Listitem> list = new ArrayList<Listitem>();
				JSONObject js = jsonay.getJSONObject(i);
				// A section missing "section" or "items" throws a JSONException and aborts the
				// whole parse.
				String section = js.getString("section");
				JSONArray ja = js.getJSONArray("items");
				for (int j = 0; j < ja.length(); j++) {
					Listitem o = new Listitem();
					JSONObject obj = ja.getJSONObject(j);
					// For example, oldtype "12" and parttype "3" give "12_3".
					o.sa = oldtype+"_"+parttype;
					o.nid = obj.getString("id");
					o.title = obj.getString("title");
					o.icon = obj.getString("pic");
					o.other1 = obj.getString("count");
					o.other = section;
					o.getMark();
					list.add(o);
				}
				// Empty sections are dropped from both lists together, keeping them aligned;
				// sections A with two items and B with none give group [A] and child [[a1, a2]].
				if (list.size() > 0) {
					group.add(section);
					child.add(list);
				}
			}
		}
		data.list = group;
		data.obj = child;
		return data;
	}

	class ViewHolder {
		TextView name;
		MyGridView chexing;
	}

	/**
	 * One row per section, with the section title above a grid of its items.
	 */
	private class ListAdapter extends BaseAdapter {
		Context context;
		List<String> group;
		List<List<Listitem>> datas;
		Map<Integer, PicListAdapter> adapterMap;

		public ListAdapter(Context context, List<String> first,
				List<List<Listitem>> list) {
			this.context = context;
			this.group = first;
			this.datas = list;
			adapterMap = new HashMap<Integer, PicListAdapter>();
		}

		@Override
		public int getCount() {
			return group.size();
		}

		@Override
		public Object getItem(int position) {
			return group.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_chexing_detail, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_chexing_first);
				holder.chexing = (MyGridView) convertView
						.findViewById(R.id.item_chexing_gridview);
				holder.chexing.setNumColumns(3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(group.get(position));
			// A fresh grid adapter is set on every bind because a recycled row may have shown
			// another section.
			holder.chexing.setAdapter(new PicListAdapter(context, datas
					.get(position)));
			holder.chexing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// PicListAdapter puts the Listitem in the plain tag of each cell, so it can be
					// read back here.
					Listitem item = (Listitem) view.getTag();
					Intent it = new Intent();
					it.setAction(getResources().getString(
							R.string.activity_image_detail));

					it.putExtra("item", item);
					ArrayList<Listitem> list = (ArrayList<Listitem>) datas
							.get(position);
					it.putExtra("items", list);
					// The index of the tapped item within this section's list, which is sent to
					// the detail activity together with the whole list.
					it.putExtra("position", list.indexOf(item));
					it.putExtra("isFromCar", true);
					startActivity(it);
				}
			});

			return convertView;
		}
	}

	/**
	 * Binds one section's items to grid cells with the sizes computed in findView.
	 */
	public class PicListAdapter extends BaseAdapter {
		public List<Listitem> datas;
		public Context context;

		public PicListAdapter(Context context, List datas) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewItem item;
			if (v == null) {
				item = new ViewItem();
				v = LayoutInflater.from(context).inflate(
						R.layout.griditem_car, null);
				item.layout = (RelativeLayout) v
						.findViewById(R.id.image_background);
				item.img = (ImageView) v.findViewById(R.id.image_icon);
				item.text = (TextView) v.findViewById(R.id.image_text);
				item.num=(TextView) v.findViewById(R.id.image_num);
				item.layout.setLayoutParams(layout_param);
				item.img.setLayoutParams(imgParam);
				// The holder is stored under a keyed tag so that the plain tag stays free for the
				// Listitem.
				v.setTag(R.id.image_icon, item);
			} else {
				item = (ViewItem) v.getTag(R.id.image_icon);
			}
			Listitem li = datas.get(position);
			item.text.setText(li.title);
			item.num.setText(li.other1);
			String icon=li.icon;
			if(icon!=null && icon.length()>1){
				ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, item.img);
			}else{
				item.img.setImageResource(R.drawable.chexing_detail_item_default);
			}
			// Set on every bind so a recycled cell always carries the item it currently shows.
			v.setTag(li);
			return v;
		}
	}

	class ViewItem {
		RelativeLayout layout;
		ImageView img;
		TextView text,num;
	}

	/**
	 * 1001 hides the loading overlay and rebuilds the list. 1004 shows a network error toast, 1010
	 * only hides the overlay, and 9 hides it and shows a toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				loading.setVisibility(View.GONE);
				Utils.showToast("无更多数据");
				break;
			case 1010:
				loading.setVisibility(View.GONE);
				break;
			case 1001:
				loading.setVisibility(View.GONE);
				update();
				break;

			case 1004:
				Utils.showToast(mContext.getResources().getString(R.string.network_error));
				loading.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};

}
