/*
 * Shows car models grouped by section letter: one list row per letter holding a four-column icon
 * grid, with a touch index bar of letters beside it that scrolls the list. initData starts a
 * worker thread that first shows what the local chexing table holds, then asks the server for
 * changes since the stored update time. parsejson rewrites that table, and handleData turns a
 * sorted item list into parallel lists of letters and per-letter groups. Results reach the main
 * thread through handler, where message 1001 runs update to rebuild the adapter and the index bar.
 * Cell sizes are scaled from the saved screen width against a 480-pixel base.
 */
package com.ellavel.yzcz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ListFragment_chexing extends Fragment {

	/**
	 * Bundle keys under which onSaveInstanceState stores the two type strings, so a fragment
	 * rebuilt through the no-argument constructor can recover them in onCreateView.
	 */
	private static final String KEY_CONTENT_PARTTYPE = "ListFragment_chexing:parttype";
	private static final String KEY_CONTENT_OLDTYPE = "ListFragment_chexing:oldtype";
	private Context mContext;
	/**
	 * Passed as len to getHomeDataByDB, which does not use it.
	 */
	private int length = 8;
	/**
	 * Written by the worker thread in initData and read by update on the main thread through
	 * message 1001.
	 */
	private Data data = null;
	private LinearLayout container;
	private View main_view;
	private ListView listview;
	private TextView first_text;
	private LinearLayout chexing_select_layout;
	private LinearLayout loading;

	/**
	 * Section letters, one per list row; index i matches group i in all_items.
	 */
	private List<String> first = new ArrayList<String>();
	/**
	 * Copy of the section letters that labels the index bar; it is static, so every instance of
	 * this fragment shares it.
	 */
	private static List<String> abc;
	private List<List<Listitem>> all_items = new ArrayList<List<Listitem>>();
	private ListAdapter list_adapter;
	private LinearLayout.LayoutParams layout_param;
	private RelativeLayout.LayoutParams imgParam;
    /**
     * True while the letter popup is visible; the fade animation's end listener sets it back to
     * false.
     */
    private boolean isShow = false;
	private AlphaAnimation anim;
	private int firstVisible = 0;
	/**
	 * itemHeight, layoutHeight and margin are set in initSelectBar and read by its touch listener;
	 * columnWidht is the grid column width from findView.
	 */
	private int itemHeight, layoutHeight, margin, columnWidht;
	private int[] location;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	// 类型区分
	private String parttype, oldtype;

	public ListFragment_chexing() {
	}

	/**
	 * Used by newInstance; the system recreates fragments through the no-argument constructor, so
	 * the two types are also saved in the state bundle.
	 */
	public ListFragment_chexing(String type, String parttype) {
		this.oldtype = type;
		this.parttype = parttype;
	}

	public static ListFragment_chexing newInstance(String type, String parttype) {
		ListFragment_chexing mFragment = new ListFragment_chexing(type,
				parttype);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// 获取fragment的类型
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE)) {
				parttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE);
				oldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE);
			}
		}
		// 创建view
		if (main_view == null) {
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.list_chexing, null);
			initListFragment(getActivity(), main_view);
			container.addView(main_view);
		} else {
			// Detaches main_view from the previous container, because a view can have only one
			// parent before it is added to the new one.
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
	}

	/**
	 * 初始化页面View
	 * 
	 * @param ac
	 * @param main_view
	 */
	public void initListFragment(Activity ac, View main_view) {
		mContext = ac;
		this.main_view = main_view;
		findView();
	}

	/**
	 * 查找view，初始化参数
	 */
	public void findView() {
		listview = (ListView) main_view.findViewById(R.id.list_id_list);
		first_text = (TextView) main_view
				.findViewById(R.id.chexing_selected_first);
		first_text.setVisibility(View.INVISIBLE);
		chexing_select_layout = (LinearLayout) main_view
				.findViewById(R.id.chexing_select_layout);
		loading = (LinearLayout) main_view.findViewById(R.id.loading);
		View search_layout = main_view.findViewById(R.id.search_layout);
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(mContext.getResources().getString(
						R.string.activity_helper_qa_search));
				intent.putExtra("parttype", "search_car");
				startActivity(intent);
			}
		});
		// Example with width 480: cells are 100 by 98 pixels, columns (480 - 40) / 4 = 110, side
		// margins (110 - 100) / 2 = 5; with 720 the cells become 150 by 147 and the margins (170 -
		// 150) / 2 = 10.
		int windowWidth = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		int width = windowWidth * 100 / 480;
		int height = windowWidth * 98 / 480;
		layout_param = new LinearLayout.LayoutParams(width, height);
		columnWidht = (windowWidth - 10 * 4) / 4;
		int magin = (columnWidht - width) / 2;
		layout_param.leftMargin = magin;
		layout_param.rightMargin = magin;
		// Icon area scales the same way: 96 by 68 pixels with a 2-pixel margin at width 480.
		int imgwidth = windowWidth * 96 / 480;
		int imgheight = windowWidth * 68 / 480;
		imgParam = new RelativeLayout.LayoutParams(imgwidth, imgheight);
		int imgmagin = windowWidth * 2 / 480;
		imgParam.setMargins(imgmagin, imgmagin, imgmagin, imgmagin);
		// 添加listener
		addListener();
		// 初始化数据
		initData("");
	}
    // 初始化右侧首字母索引条，触摸时列表跳转到对应分组
    private void initSelectBar(){
    	chexing_select_layout.removeAllViews();
    	// Rows share the measured height evenly; with 500 pixels and 26 letters each row is 19
    	// pixels tall.
    	layoutHeight = chexing_select_layout.getMeasuredHeight();
    	itemHeight = layoutHeight/abc.size();
    	for(int i = 0 ; i < abc.size();i++){
    		TextView tv = new TextView(mContext);
    		tv.setText(abc.get(i));
    		tv.setHeight(itemHeight);
    		tv.setWidth(35);
    		tv.setTextColor(Color.parseColor("#9e9e9e"));
    		tv.setTextSize(12);
    		tv.setGravity(Gravity.CENTER);
    		chexing_select_layout.addView(tv);
    	} 
    	chexing_select_layout.invalidate();
    	location = new int[2];
    	chexing_select_layout.getLocationInWindow(location);
    	// Half of the pixels left over by the integer division, so the letters sit centered: (500
    	// - 19 * 26) / 2 = 3.
    	margin = (layoutHeight - itemHeight*abc.size())/2;
    	chexing_select_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 final int action = event.getAction();
				 final float x = event.getX();
				 boolean result = false;
				 // Shifts the touch into letter coordinates; a touch at 100 becomes 97, and 97 /
				 // 19 selects letter 5.
				 float y = event.getY()-margin;
				 if (action == MotionEvent.ACTION_DOWN) {
					    if(y>0&&y<layoutHeight){
					    	int index = (int) (y/itemHeight);
					    	// A touch near the bottom edge can give an index one past the last
					    	// letter, e.g. 497 / 19 = 26 with 26 letters, so it is pulled back to
					    	// 25.
					    	if(index >= abc.size())index--;
					    	// Turns the touched letter into the row that shows that section;
					    	// indexOf gives -1 when the letter has no row, and the check below
					    	// then skips scrolling.
					    	index =  list_adapter.firstName.indexOf(abc.get(index));
					    	if(index>=0&&index<list_adapter.getCount()){
					    		listview.setSelection(index);
					    		first_text.setText(list_adapter.firstName.get(index));
					    	}
					    	// Touch down tints the bar; touch up turns it back to white.
					    	chexing_select_layout.setBackgroundResource(R.color.layout_bg);
					    }
					    result = true;
					} else if (action == MotionEvent.ACTION_UP) {
						 if(y>0&&y<layoutHeight){
						    	int index = (int) (y/itemHeight);
						    	if(index >= abc.size())index--;
						    	index =  list_adapter.firstName.indexOf(abc.get(index));
						    	if(index>=0&&index<list_adapter.getCount()){
						    		listview.setSelection(index);
						    		first_text.setText(list_adapter.firstName.get(index));
						    	}
						    }
						 chexing_select_layout.setBackgroundResource(R.color.white);
					     result = true;
					} else if (action == MotionEvent.ACTION_MOVE) {
						if(y>0&&y<layoutHeight){
					    	int index = (int) (y/itemHeight);
					    	if(index >= abc.size())index--;
					    	index =  list_adapter.firstName.indexOf(abc.get(index));
					    	if(index>=0&&index<list_adapter.getCount()){
					    		listview.setSelection(index);
					    		first_text.setText(list_adapter.firstName.get(index));
					    	}
					    }
					    result = true;
					} 
				return result;
			} 
		}); 
    }

	public void update(){
		// Runs on the main thread from message 1001; the adapter takes the Data's own lists, which
		// is why initData clears the previous adapter before replacing data.
		if (data != null && data.list != null) {
			loading.setVisibility(View.GONE);
			first = data.list;
			abc = new ArrayList<String>();
			abc.addAll(first);
			all_items = (ArrayList<List<Listitem>>)data.obj;
			list_adapter = new ListAdapter(mContext,first, all_items);
			listview.setAdapter(list_adapter);
			list_adapter.notifyDataSetChanged();
			initSelectBar();
		}
	}
	/**
	 * 为页面上控件添加监听器
	 */
	public void addListener() {
		// Fades the letter popup from opaque to transparent over one second; fillAfter keeps it
		// transparent when done.
		anim = new AlphaAnimation(1.0f, .0f);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShow = false;
			}
		});
		// A click listener makes the loading overlay clickable, so taps on it are consumed and do
		// not reach the list beneath.
		loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		first_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		
			// Each new letter from the index bar shows the popup again, cancels a running fade,
			// and schedules a new fade two seconds later.
			@Override
			public void afterTextChanged(Editable s) {
				if (!isShow) {
				    first_text.setVisibility(View.VISIBLE);
					isShow = true;
				}
				first_text.clearAnimation();
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		                first_text.startAnimation(anim);
		            }
		        }, 2000);
			}
		});
	}

	/**
	 * <p>
	 * 获取数据
	 * 
	 * @param old
	 */
	public void initData(String old) {
		loading.setVisibility(View.VISIBLE);
		// Message 1010 has no case in handler and falls to the default branch.
		handler.sendEmptyMessage(1010);
		new Thread() {
			// Captures oldtype when the thread is created; the network result is used only if
			// oldtype still matches after the request.
			String old = oldtype;
			public void run() {
				try {
					// Cached rows are shown first, so the list can fill before the network reply
					// arrives.
					data = getHomeDataByDB(0, length);
					if (data != null && data.list != null
							&& data.list.size() > 0)
						handler.sendEmptyMessage(1001);
					Data net = getDataFromNet(Urls.main + "/cardb.php?",
							oldtype, true);
					// A null net result means parsejson found no list in the reply; the cached
					// data stays on screen.
					if (oldtype.equals(old) && net != null
							&& net.list != null && net.list.size() > 0) {
						data = net;
						// Clearing empties the lists that the current adapter shares with the
						// previously shown Data. The new data has its own lists. The list reads
						// the adapter, so this runs on the main thread, just before 1001.
						handler.post(new Runnable() {
							public void run() {
								if (list_adapter != null) {
									list_adapter.clearAll();
									list_adapter = null;
								}
							}
						});
						handler.sendEmptyMessage(1001);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(1004);
					}
				}
			}
		}.start();
	}

	/** 刷新列表及错误提示 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				loading.setVisibility(View.GONE);
				Utils.showToast("无更多数据");
				break;
			case 1001:
				update();
				break;
			case 1004:
				Utils.showToast(mContext.getResources().getString(
						R.string.network_error));
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从网上获取数据
	 * 
	 * @param urls
	 * @param type
	 * @param isfirst
	 * @return
	 * @throws Exception
	 */
	public Data getDataFromNet(String urls, String type, boolean isfirst)
			throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The time saved by the last successful parsejson; "0" is sent when none is stored.
		String last = PerfHelper.getStringData("chexing_lastupdate_time");
		if ("".equals(last)) {
			last = "0";
		}
		param.add(new BasicNameValuePair("lastupdate", last));
		String jsonstring_content = DNDataSource.list_FromNET(urls, param);
		List<Listitem> datas = parsejson(jsonstring_content);
		Data data = null;
		if (datas != null) {
			data = handleData(datas);
		}
		return data;
	}

	/**
	 * 从数据库读取数据
	 * 
	 * @param page
	 * @param len
	 * @return
	 * @throws Exception
	 */
	public Data getHomeDataByDB(int page, int len) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// Returns null when the table is empty, so initData skips the early display.
		List<Listitem> list = db.select("chexing", Listitem.class, null,0,1000);
		Data datas = null;
		if (list != null && list.size() > 0) {
			datas = handleData(list);
		}
		return datas;
	}

	public List parsejson(String str) throws Exception {
		JSONObject jsonobj = new JSONObject(str);
		// A reply with code 0 aborts the load with the server's msg text.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// Read before the list, so a reply without lastupdate fails even when it carries items.
		String updatetime = jsonobj.getString("lastupdate");
		List<Listitem> datas = null;
		if (jsonobj.has("list") && !jsonobj.isNull("list")) {
			JSONArray jsonay = jsonobj.getJSONArray("list");
			int count = jsonay.length();
			if (count != 0) {
				datas = new ArrayList<Listitem>();

				for (int i = 0; i < count; i++) {
					JSONObject js = jsonay.getJSONObject(i);
					// Sections are stored upper-case, so the case-sensitive grouping in handleData
					// sees one spelling per letter.
					String section = js.getString("section").toUpperCase();
					JSONArray ja = js.getJSONArray("items");
					for(int j=0;j<ja.length();j++){
						JSONObject jo = ja.getJSONObject(j);
						Listitem o = new Listitem();
						o.sa = parttype;
						o.nid = jo.getString("id");
						o.title = jo.getString("name");
						o.icon = jo.getString("icon");;
						o.other = section;
						o.getMark();
						datas.add(o);
					}
				}
				// Sorting by section makes each letter's items contiguous, which handleData needs;
				// the sort is stable, so items keep their server order inside a section.
				Collections.sort(datas, new Comparator<Listitem>() {
					@Override
					public int compare(Listitem lhs, Listitem rhs) {
						return lhs.other.compareToIgnoreCase(rhs.other);
					}
				});
				// The whole table is replaced and the update time saved only after a non-empty
				// list was parsed; an empty reply leaves the cache and the time unchanged.
				DBHelper db = DBHelper.getDBHelper();
				db.delete("chexing", null, null);
				db.insert(datas, "chexing", Listitem.class);
				PerfHelper.setInfo("chexing_lastupdate_time", updatetime);
			}
		}
		return datas;
	}

	/**
	 * Walks the sorted list once, starting a new group whenever the section changes; for sections
	 * A, A, B it gives letters [A, B] and groups [[a1, a2], [b1]]. An unsorted A, B, A would give
	 * three rows, and an empty list gives two empty lists.
	 */
	private Data handleData(List<Listitem> list) {
		Data data = new Data();
		int count = list.size();
		List<String> firstName = new ArrayList<String>();
		List<List<Listitem>> datas = new ArrayList<List<Listitem>>();
		List<Listitem> group = new ArrayList<Listitem>();
		String first = "";
		for (int i = 0; i < count; i++) {
			Listitem o = list.get(i);
			if (!first.equals(o.other)) {
				first = o.other;
				firstName.add(o.other.toUpperCase());
				// Saves a copy of the finished group before starting the next one; the first item
				// skips this because its group is still empty.
				if (group.size() > 0) {
					List<Listitem> l = new ArrayList<Listitem>();
					l.addAll(group);
					datas.add(l);
					group.clear();
					group = new ArrayList<Listitem>();
				}

			}
			group.add(o);
		}

		// The last group has no following section change to close it, so it is added here.
		if (group.size() > 0) {
			List<Listitem> l = new ArrayList<Listitem>();
			l.addAll(group);
			datas.add(l);
		}
		data.list = firstName;
		data.obj = datas;
		return data;
	}

	/**
	 * One row per section letter; each row's grid shows that section's items through its own
	 * PicListAdapter.
	 */
	private class ListAdapter extends BaseAdapter {
		Context context;
		List<String> firstName;
		List<List<Listitem>> datas;

		public ListAdapter(Context context, List<String> first,
				List<List<Listitem>> list) {
			this.context = context;
			firstName = first;
			datas = list;
		}

		@Override
		public int getCount() {
			return firstName.size();
		}

		@Override
		public Object getItem(int position) {
			return firstName.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_chexing, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_chexing_first);
				holder.chexing = (MyGridView) convertView
						.findViewById(R.id.item_chexing_gridview);
				holder.chexing.setNumColumns(4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The grid adapter is rebuilt on every bind, so a reused row always shows the group at
			// its current position.
			holder.chexing.setAdapter(new PicListAdapter(context,datas.get(position)));
			holder.name.setText(firstName.get(position).toUpperCase());
			holder.chexing
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The clicked cell's plain tag holds its Listitem, set in
							// PicListAdapter.getView, and is sent as the "item" extra to the
							// detail screen.
							Listitem item = (Listitem)view.getTag();
							Intent it = new Intent();
							it.putExtra("item",item); 
							it.setAction(getResources().getString(R.string.activity_chexing_detail));
							startActivity(it);
						}
					});
			return convertView;
		}

		/**
		 * Empties the lists this adapter shares with the Data it was built from.
		 */
		public void clearAll() {
			if (firstName != null) {
				firstName.clear();
			}
			if (datas != null) {
				datas.clear();
			}
		}
	}

	/**
	 * Caches a row's letter label and grid so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		MyGridView chexing;
	}
	
	 /**
	  * Grid adapter for one section's items, each cell an icon with its title.
	  */
	 public class PicListAdapter extends BaseAdapter { 
		    public List<Listitem> datas;		 
		    public Context context ;
		 
		    public PicListAdapter(Context context,List datas) { 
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
			   ViewItem item = null;
				if (v == null) {
					item = new ViewItem();
					v = LayoutInflater.from(context).inflate(R.layout.griditem_icon, null);
					item.layout = (RelativeLayout) v.findViewById(R.id.image_background);
				item.img = (ImageView) v.findViewById(R.id.image_icon);
				item.text = (TextView) v.findViewById(R.id.image_text);
				// Every cell shares the size objects computed in findView.
				item.layout.setLayoutParams(layout_param);
				item.img.setLayoutParams(imgParam);
				// The holder is stored under a keyed tag because the plain tag is overwritten with
				// the cell's Listitem for the click handler.
				v.setTag(R.id.image_icon, item);
				} else {
					item = (ViewItem) v.getTag(R.id.image_icon);
				} 
				Listitem li = datas.get(position);
				item.text.setText(li.title);
				String icon = li.icon;
				// Icons longer than one character are loaded relative to Urls.main; shorter or
				// missing ones show the default picture.
				if (icon != null && icon.length() > 1) {
					ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, item.img);
				} else {
					item.img.setImageResource(R.drawable.chexing_item_default);
				} 
				v.setTag(li);
		        return v; 
		    } 
		}
	 /**
	  * Holder for one grid cell, reused through the keyed tag.
	  */
	 class ViewItem{
		    RelativeLayout layout;
			ImageView img;
			TextView text;

		}

}
