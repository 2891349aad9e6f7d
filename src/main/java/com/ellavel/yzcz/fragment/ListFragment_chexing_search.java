/*
 * Runs a keyword search over locally stored vehicle models and shows the matches as a grid. The
 * search button trims the typed keyword, stores it in the oldtype field, hides the keyboard and
 * calls initData, which runs a LIKE query on the chexing table on a background thread. That thread
 * writes the shared data field and posts a code to handler, whose switch calls update to show
 * results, or shows the no-data text or an error toast. Results appear as a single ListView row
 * holding a four-column grid built by PicListAdapter, with cell sizes computed in findView from
 * the stored screen width. Tapping a cell starts the detail activity with that item.
 */
package com.ellavel.yzcz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.MyGridView;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListFragment_chexing_search extends Fragment {
	private ListView listview;// 列表界面
	private LinearLayout container;
	private TextView text_no_data;
	private Context mContext;
	private EditText edit_text;
	private TextView text_clear;
	private View main_view;
	private LinearLayout loading;// 进度条
	private PicListAdapter adapter;
	private LinearLayout.LayoutParams layout_param;
	private RelativeLayout.LayoutParams imgParam;
	/**
	 * Width of one grid column, a quarter of the screen width; it is used only to work out the
	 * side margins that center each cell.
	 */
	private int columnWidht;

	private int length = 8;
	/**
	 * Keyword of the latest search; the search thread compares against it to drop stale results,
	 * and it is saved and restored with parttype in the instance state.
	 */
	private String oldtype;
	private String parttype;
	/**
	 * Written by the search thread and read by update after message 1001; it stays null when a
	 * query finds nothing.
	 */
	private Data data = null;

	private List<String> first = new ArrayList<String>();// 首字母
	/**
	 * After update this is the same list object as data.list and the adapter's datas, so clearing
	 * one clears all of them.
	 */
	private List<Listitem> all_items = new ArrayList<Listitem>();// 所有数据
	private ListAdapter list_adapter = null;

	public ListFragment_chexing_search() {
	}

	/**
	 * Used by newInstance; a fragment the system recreates goes through the empty constructor and
	 * gets its types back from the saved state in onCreateView.
	 */
	public ListFragment_chexing_search(String oldtype, String parttype) {
		this.oldtype = oldtype;
		this.parttype = parttype;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	public static ListFragment_chexing_search newInstance(String oldtype,
			String parttype) {
		ListFragment_chexing_search mFragment = new ListFragment_chexing_search(
				oldtype, parttype);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Types are restored only when none were passed in, so values set through the constructor
		// win over saved ones.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE)) {
			parttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE);
			oldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE);

		}
		// The view tree is built once and kept in main_view. On later calls the old container is
		// emptied first, because a view can have only one parent and main_view must be detached
		// before it goes into the new container.
		if (main_view == null) {
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.list_search, null);
			main_view.setBackgroundResource(R.color.white);
			initListFragment(getActivity(), main_view);
			container.addView(main_view);

		} else {
			container.removeAllViews();
			container = new LinearLayout(getActivity());
			container.addView(main_view);
		}
		return container;
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_PARTTYPE, parttype);
		outState.putString(KEY_CONTENT_OLDTYPE, oldtype);
	}

	/***
	 * 列表fragment初始化
	 * 
	 * @param ac
	 *            传入使用的activity (父类activity)
	 * @param main_view
	 *            fragment 主界面
	 */
	public void initListFragment(Activity ac, View main_view) {
		mContext = ac;
		this.main_view = main_view;
		findView();
	}

	/**
	 * 
	 * @description 显示list和gridview ,并初始化
	 */
	private void findView() {
		// The layout has two lists; this screen hides list_id_list and shows results in
		// list_id_list1.
		main_view.findViewById(R.id.list_id_list).setVisibility(View.GONE);
		listview = (ListView) main_view.findViewById(R.id.list_id_list1);
		listview.setVisibility(View.VISIBLE);

		loading = (LinearLayout) main_view.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		text_no_data = (TextView) main_view.findViewById(R.id.text_no_data);
		text_no_data.setText("没有找到符合条件的车型");

		edit_text = (EditText) main_view.findViewById(R.id.edit_text);

		text_clear = (TextView) main_view.findViewById(R.id.text_clear);
		text_clear.setVisibility(View.GONE);

		text_clear.setOnClickListener(listener); // 清空事件监听
		main_view.findViewById(R.id.search_btn).setOnClickListener(listener);// 搜索事件监听

		// 监听输入
		edit_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The clear button appears only when the trimmed text is non-empty, so input of spaces
			// alone keeps it hidden.
			@Override
			public void afterTextChanged(Editable s) {
				if (edit_text.getText().toString().trim().length() > 0) {
					text_clear.setVisibility(View.VISIBLE);
				} else {
					text_clear.setVisibility(View.GONE);
				}
			}
		});

		// Sizes scale from a 480-pixel-wide design: at width 480 a cell background is 100x98 in a
		// 120-wide column, giving 10 on each side; at 720 it is 150x147 in 180, giving 15.
		int windowWidth = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		
		int width = windowWidth * 100 / 480;
		int height = windowWidth * 98 / 480;
		layout_param = new LinearLayout.LayoutParams(width,height);
		columnWidht = windowWidth / 4;
		int magin = (columnWidht - width) / 2;
		layout_param.leftMargin = magin;
		layout_param.rightMargin = magin;

		// The image inside each cell is 96x68 with a 2-pixel margin at width 480, scaled linearly
		// for other widths.
		width = windowWidth * 96 / 480;
		height = windowWidth * 68 / 480;
		imgParam = new RelativeLayout.LayoutParams(width, height);
		int margin = windowWidth * 2 / 480;
		imgParam.setMargins(margin , margin , margin , margin);

		addListener();
	}

	/**
	 * 
	 * @description 显示数据
	 */
	private void update() {
		// Only reached through message 1001, which is posted after a non-empty list was stored;
		// the guard keeps a stray call from wiping the view.
		if (data == null || data.list == null)
			return;
		text_no_data.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		all_items = data.list;
		// A new adapter is built for every result set rather than reusing the old one.
		list_adapter = new ListAdapter(mContext, all_items);
		listview.setAdapter(list_adapter);
		list_adapter.notifyDataSetChanged();
	}

	private void addListener() {
		// 拦截加载层的点击
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/***
	 * 按关键字在后台线程中查询车型
	 * 
	 * @param oldtype
	 *            搜索关键字
	 */
	public void initData(final String oldtype) {
		// The search button sets the field oldtype to the same keyword before calling here.
		loading.setVisibility(View.VISIBLE);
		text_no_data.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				try {
					Data found = getHomeDataByDB(oldtype, 0, length);
					// A newer search has started: its results are the ones shown.
					if (!oldtype.equals(ListFragment_chexing_search.this.oldtype)) {
						return;
					}
					// data is written only after the keyword check, so a superseded query never
					// replaces the results of the newer one.
					data = found;

					// A null result or an empty list both count as no match and lead to message
					// 1007.
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A JSONException is treated as no data (1007); any other failure, such as a
					// database error, shows the network error toast (1004).
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(1007);
					} else {
						handler.sendEmptyMessage(1004);
					}
				}
			};
		}.start();
	}

	/**
	 * 
	 * @description 从数据库取需要的数据
	 */
	private Data getHomeDataByDB(String oldtype, int stype, int length)
			throws Exception {
		Data data = null;
		DBHelper db = DBHelper.getDBHelper();
		// 转义单引号，避免关键字破坏查询语句
		String keyword = oldtype == null ? null : oldtype.replace("'", "''");
		// The percent signs on both sides match the keyword anywhere in the title; for example the
		// keyword ab'c becomes title like '%ab''c%'.
		List<Listitem> list = db.select("chexing", Listitem.class, "title like '%"+keyword+"%'", 0,
				1000);
		// Returns null when nothing matched, which initData turns into message 1007.
		if (list != null && list.size() > 0) {
			data = new Data();
			data.list = list;
		}
		return data;
	}

	private void hideInputBoard() {
		edit_text.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}

	/** 设置监听事件 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_clear: // 清空
				// Setting empty text also fires afterTextChanged, which hides this clear button
				// again.
				edit_text.setText("");// 清空输入
				break;
			case R.id.search_btn: // 查询
				String oldtype = edit_text.getText().toString().trim();
				// Empty or whitespace-only input only shows a toast; no query runs and the
				// previous results stay on screen.
				if (oldtype.length() <= 0) {
					Utils.showToast("请输入关键字");
					return;
				}
				// The field is set before initData starts, because the search thread checks its
				// keyword against this value to decide whether its result is still current.
				ListFragment_chexing_search.this.oldtype = oldtype;
				hideInputBoard();
				
				// The old results are emptied and the adapter dropped, so the list clears at once
				// and a 1007 for this search finds no adapter and shows the no-data text instead
				// of a toast.
				if(list_adapter != null ){
					list_adapter.datas.clear();
					list_adapter.notifyDataSetChanged();
					list_adapter = null;
				}
				loading.setVisibility(View.VISIBLE);
				initData(ListFragment_chexing_search.this.oldtype);
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @description 句柄处理网络事件关系 1001: 更新数据 1004: 网络错误
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread whose looper the Handler was created with, not on the search
			// thread, so view changes happen here.
			switch (msg.what) {
			case 1001: // 更新数据
				update();
				break;
			case 1004: // 网络错误
				Utils.showToast(mContext.getResources().getString(
						R.string.network_error));
				loading.setVisibility(View.GONE);
				break;
			case 1007: // 列表中无数据
				// When earlier results are still in the adapter, a 1007 only shows a toast and
				// leaves the loading view as it is; otherwise the no-data text replaces the
				// loading view.
				if (list_adapter != null && list_adapter.datas != null
						&& list_adapter.datas.size() > 0) {
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.no_data);
					}
				} else {
					text_no_data.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
				}
				break;
			case 9:
				loading.setVisibility(View.GONE);
				Utils.showToast("无更多数据");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Bundle keys for the two types; the class name prefix keeps them apart from other entries in
	 * the same state.
	 */
	private static final String KEY_CONTENT_OLDTYPE = "ListFragment_chexing_search:oldtype";
	private static final String KEY_CONTENT_PARTTYPE = "ListFragment_chexing_search:parttype";

	/**
	 * Always reports a single row, and that row's grid shows every item in datas.
	 */
	private class ListAdapter extends BaseAdapter {
		List<Listitem> datas;
		Context context;

		public ListAdapter(Context context, List<Listitem> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return datas;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// The row layout is inflated once and reused, but the grid gets a new PicListAdapter
			// and click listener on every call.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_chexing, null);
			}
			v.findViewById(R.id.item_chexing_first).setVisibility(View.GONE);
			MyGridView grid = (MyGridView) v.findViewById(R.id.item_chexing_gridview);
			grid.setNumColumns(4); //设置每行显示个数
			grid.setAdapter(new PicListAdapter(context, datas));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// PicListAdapter stores each cell's Listitem as its plain tag, which is read
					// back here.
					Listitem item = (Listitem) view.getTag();

					Intent it = new Intent();
					it.putExtra("item", item);
					// The target activity is resolved from an action string held in resources.
					it.setAction(getResources().getString(
							R.string.activity_chexing_detail));
					startActivity(it);

				}
			});
			return v;
		}

	}

	private class PicListAdapter extends BaseAdapter {
		public Context context;
		public List<Listitem> datas;

		public PicListAdapter(Context context, List datas) {
			super();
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
						R.layout.griditem_icon, null);
				item.layout = (RelativeLayout) v
						.findViewById(R.id.image_background);
				item.img = (ImageView) v.findViewById(R.id.image_icon);
				item.text = (TextView) v.findViewById(R.id.image_text);

				// The same LayoutParams objects from findView are shared by every cell, so all
				// cells have identical size and margins.
				item.layout.setLayoutParams(layout_param);
				item.img.setLayoutParams(imgParam);

				// The holder is stored under the R.id.image_icon key because the plain tag is
				// overwritten with the Listitem below.
				v.setTag(R.id.image_icon, item);
			} else {
				item = (ViewItem) v.getTag(R.id.image_icon);
			}
			Listitem li = datas.get(position);
			item.text.setText(li.title);
			String icon = li.icon;
			// A null or one-character icon falls back to the default drawable; otherwise the path
			// is appended to Urls.main and loaded.
			if (icon != null && icon.length() > 1) {
				ShareApplication.mImageWorker.loadImage(Urls.main + li.icon,
						item.img);
			} else {
				item.img.setImageResource(R.drawable.chexing_item_default);
			}
			v.setTag(li);
			return v;
		}
	}

	/**
	 * Holds a grid cell's child views so reused cells skip findViewById.
	 */
	class ViewItem {
		ImageView img;
		RelativeLayout layout;
		TextView text;
	}

}
