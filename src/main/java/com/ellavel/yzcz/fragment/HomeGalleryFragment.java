/*
 * Shows a swipeable gallery of activity items, first from a local cache and then from the network,
 * with ad items placed first. initData starts a worker thread that reads cached JSON through
 * getHomeDataByDB and then fetches fresh JSON through getHomeDataByNet, which also rewrites the
 * cache. After each successful read the worker stores the result in the shared field data and
 * posts message 1001, so update() builds a new HomeGalleryAdapter on the handler's thread. Swiping
 * right on the first item slides in a left arrow that a timer hides again after two seconds.
 * Tapping the arrow runs dataReflash, which repeats only the network step.
 */
package com.ellavel.yzcz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGalleryFragment extends Fragment {
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreateView when the fragment is
	 * rebuilt through the no-argument constructor.
	 */
	private static final String KEY_CONTENT_PARTTYPE = "HomeGalleryFragment:parttype";
	private static final String KEY_CONTENT_OLDTYPE = "HomeGalleryFragment:oldtype";
	/**
	 * List type used as the cache key: getHomeDataByDB reads by it, and getHomeDataByNet deletes
	 * and rewrites the listinfo rows stored under it.
	 */
	private String oldtype;
	private String parttype;
	private int length = 5;
	public int page;
	private Context mContext;
	private View main_view;
	private LinearLayout.LayoutParams frameParam;
	private ImageView right, left;
	/**
	 * These four animations are static, so all instances share them; init_Animations sets each one
	 * to 500 ms whenever a view is built. left_ta slides in from one own width to the left, and
	 * left_ta_out slides back out to the left.
	 */
	public static final TranslateAnimation left_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	public static final TranslateAnimation right_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, +1f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	public static final TranslateAnimation left_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	public static final TranslateAnimation right_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, +1f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	private LinearLayout container;
	private LinearLayout loading;

	/**
	 * Timer that posts message 5 to hide the left arrow; a new swipe cancels and replaces it.
	 */
	private Timer t;
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a
	 * rightward swipe.
	 */
	private double x;
	private Gallery home_gallery;
	private HomeGalleryAdapter home_gallery_adapter;
	/**
	 * Set from the selected item's id, which getItemId makes equal to its position, so 0 means the
	 * first item is selected.
	 */
	private double currentIndex;
	private RelativeLayout.LayoutParams imgParam;
	private Data data = null;

	/**
	 * Delay in milliseconds before the arrow-hiding message 5 is posted.
	 */
	private int visible_time = 2 * 1000;

	public HomeGalleryFragment() {
	}

	public HomeGalleryFragment(String type, String parttype) {
		oldtype = type;
		this.parttype = parttype;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	public static HomeGalleryFragment newInstance(String type, String parttype) {
		HomeGalleryFragment mFragment = new HomeGalleryFragment(type, parttype);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// parttype is null only when the fragment was created without arguments, as the system
		// does on re-creation, so the saved values are restored just in that case.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE)) {
			parttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE);
			oldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE);
		}
		// main_view is built once and kept. On later calls only a new wrapper is made;
		// removeAllViews first detaches main_view from the old wrapper, because addView would
		// throw IllegalStateException on a view that still has a parent.
		if (main_view == null) {
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.helper_huodong_gallery, null);
			initListFragment(getActivity(), main_view);
			container.addView(main_view);
		} else {// 存在，判断main_view是否已经属于其他container
			container.removeAllViews();
			container = new LinearLayout(getActivity());
			container.addView(main_view);
		}
		return container;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_PARTTYPE, parttype);
		outState.putString(KEY_CONTENT_OLDTYPE, oldtype);
	}

	public void initListFragment(Activity ac, View main_view) {
		this.mContext = ac;
		this.main_view = main_view;
		home_gallery_adapter = null;
		findView();
	}

	/**
	 * view初始化 设置监听.
	 **/
	public void findView() {
		// Ui対象获取
		home_gallery = (Gallery) main_view.findViewById(R.id.top_Gallery);

		right = (ImageView) main_view.findViewById(R.id.right);
		left = (ImageView) main_view.findViewById(R.id.left);
		loading = (LinearLayout) main_view.findViewById(R.id.loading);
		// 设置图片的适配
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		// Scales a 414x315 frame designed for a 480-pixel-wide screen. For example, width 720
		// gives w = 621 and h = 621*315/414 = 472, with margins 24 and 7.
		int w = width * 414 / 480;
		int h = w * 315 / 414;
		imgParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		int maginLeft = width * 16 / 480;
		int maginRight = width * 5 / 480;
		// setMargins takes left, top, right, bottom, so the larger margin goes on the left and
		// bottom and the smaller one on the top and right.
		imgParam.setMargins(maginLeft, maginRight, maginRight, maginLeft);
		// Applied to each item's image frame in getView, centred horizontally.
		frameParam = new LinearLayout.LayoutParams(w, h);
		frameParam.gravity = Gravity.CENTER_HORIZONTAL;
		init_Animations();
		addListener();
		initData("");
	}

	/**
	 * 设置动画时长
	 **/
	public void init_Animations() {
		left_ta.setDuration(500);
		right_ta.setDuration(500);
		left_ta_out.setDuration(500);
		right_ta_out.setDuration(500);
	}

	/**
	 * Runs on the handler's thread via message 1001, which can happen twice per load (once for
	 * cache, once for network); each run replaces the adapter and refills the helper collections.
	 */
	public void update() {
		// One Data is read, even if the loader thread replaces the field meanwhile.
		Data data = this.data;
		if (data == null || data.list == null) {
			return;
		}
		loading.setVisibility(View.GONE);
		home_gallery_adapter = new HomeGalleryAdapter(data.list);
		home_gallery.setAdapter(home_gallery_adapter);
		all_items = (ArrayList<Listitem>) data.list;
		int count = data.list.size();
		mps.clear();
		article_items.clear();
		for (int i = 0; i < count; i++) {
			Listitem item = (Listitem) data.list.get(i);
			mps.put(i, article_items);
			article_items.add(item);
		}

	}

	/**
	 * 初始化默认数据.
	 **/
	public void initData(String type) {
		// 清空所有数据
		page = 0;
		adcount = 0;
		// The adapter holds the list it was given, so clearing datas empties the list of the
		// current data too, before the gallery is told to redraw.
		if (home_gallery_adapter != null) {
			home_gallery_adapter.datas.clear();
			home_gallery_adapter.notifyDataSetChanged();
		}
		home_gallery_adapter = null;
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(1010);
		new Thread() {
			String old;

			@Override
			public void run() {
				try {
					home_gallery_adapter = null;
					page = 0;
					// The cached copy is shown first so the gallery fills before the network
					// answers; an empty cache posts nothing.
					data = getHomeDataByDB(page, length);
					if (data != null && data.list != null && data.list.size() > 0) {
						handler.sendEmptyMessage(1001);
					}
					// Ads are fetched before the network request and inserted at index 0, so they
					// come first in the gallery; adcount records how many were added.
					ArrayList<Listitem> li = ClientShowAd.addHomeAd();
					Data net = getHomeDataByNet(Urls.home, page, length, true,
							adcount);
					if (net != null && net.list != null && net.list.size() > 0) {
						if(li!=null){
							adcount = li.size();
							net.list.addAll(0, li);
						}
						// data is replaced only by a non-empty network result; otherwise 1007 is
						// posted and anything already shown from cache stays.
						data = net;
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						// A JSON error is shown like no data (1007). A DataException from
						// parseHomeData goes to 1004 instead.
						handler.sendEmptyMessage(1007);
					} else {
						handler.sendEmptyMessage(1004);
					}
				}
			}
		}.start();
	}
	/**
	 * 刷新数据.
	 **/
	public void dataReflash() {
		// Like initData but skips the cache read and does not clear the current adapter, so
		// existing items stay visible if the request fails.
		page = 0;
		adcount = 0;
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(1010);
		new Thread() {
			String old;

			@Override
			public void run() {
				try {
					home_gallery_adapter = null;
					page = 0;
					ArrayList<Listitem> li = ClientShowAd.addHomeAd();
					Data net = getHomeDataByNet(Urls.home, page, length, true,
							adcount);
					if (net != null && net.list != null && net.list.size() > 0) {
						if(li!=null){
							adcount = li.size();
							net.list.addAll(0, li);
						}
						data = net;
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(1007);
					} else {
						handler.sendEmptyMessage(1004);
					}
				}
			}
		}.start();
	}
	/**
	 * 事件监听.
	 **/
	public void addListener() {
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.left) {
					dataReflash();
					left.setVisibility(View.INVISIBLE);
				}
			}

		});
		// Setting a listener makes the loading view clickable, so it consumes taps made on it
		// while it is visible.
		loading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}

		});

		// Returns false so the Gallery still receives every event for flinging and selection.
		// Example: down at x=100 and up at x=200 while on the first item gives 100 > 80, so the
		// arrow slides in and message 5 is scheduled two seconds later.
		home_gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手势按下
					x = event.getX();
					break;
				case MotionEvent.ACTION_UP:// 手势抬起
					if (currentIndex == 0) {// 拉到第一个
						double cx = event.getX();
						if (cx - x > 80) {
							if (left.getVisibility() == View.INVISIBLE) {
								left.startAnimation(left_ta);
								left.setVisibility(View.VISIBLE);
								if (t != null) {
									t.cancel();
								}
								// The timer runs on its own daemon thread, so it hides the arrow
								// by posting message 5 rather than touching the view directly.
								t = new Timer(true);
								t.schedule(new TimerTask() {
									@Override
									public void run() {
										handler.sendEmptyMessage(5);
									}
								}, visible_time);
							}
						} else {
							if (left.getVisibility() == View.VISIBLE) {
								left.startAnimation(left_ta_out);
								left.setVisibility(View.INVISIBLE);
							}
						}
					} else {// 不是第一个
						if (left.getVisibility() == View.VISIBLE) {
							left.startAnimation(left_ta_out);
							left.setVisibility(View.INVISIBLE);
						}
					}

					break;
				default:
					break;
				}
				return false;
			}
		});

		// Ad items open li.other: an .mp3 link goes to an audio viewer, an .mp4 link to a video
		// viewer, and any other link to the app's web-info action, with the ad_show toast if that
		// fails to start. Non-ad items open other1, which parseHomeData fills from "url", but only
		// when a network is available.
		home_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Listitem li = (Listitem) parent.getItemAtPosition(position);
				if ("true".equals(li.isad)) {
					Intent i = new Intent();
					Uri uri = Uri.parse(li.other);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					if (li.other.endsWith(".mp3")) {
						it.setDataAndType(uri, "audio/mp3");
						mContext.startActivity(it);
					} else if (li.other.endsWith(".mp4")) {
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.setType("video/mp4");
						// setDataAndType sets both the URI and the MIME type, replacing what
						// setType set.
						it.setDataAndType(uri, "video/mp4");
						mContext.startActivity(it);
					} else {
						try {
							new Intent();
							i.setAction(getResources().getString(R.string.activity_article_showwebinfo));
							i.putExtra("url", li.other);
							mContext.startActivity(i);
						} catch (Exception ee) {
							Utils.showToast(R.string.ad_show);
						}
					}
				} else {
					if (Utils.isNetworkAvailable(mContext)) {
						Intent it = new Intent();
						it.setAction(getResources().getString(R.string.activity_web_info));
						it.putExtra("url", li.other1);
						it.putExtra("title", "活动详情");
						startActivity(it);
					} else {
						Utils.showToast(R.string.network_error);
					}
				}
			}
		});
		home_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				currentIndex = id;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the fragment.
	 * The worker threads and the timer reach the views only through these messages.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:// 有数据请更新数据
				update();
				break;
			case 1004:
				Utils.showToast(mContext.getResources().getString(R.string.network_error));
				loading.setVisibility(View.GONE);
				break;
			case 1007:// 没有数据：画廊还空着时提示
				// The toast shows only when nothing is loaded. If cached items were already shown
				// through 1001, which is queued before this message, an empty network reply stays
				// silent.
				if (home_gallery_adapter == null) {
					Utils.showToast(R.string.no_data);
				}
				loading.setVisibility(View.GONE);
				break;

			// Looks up the ImageView whose tag equals the image URL and shows the delivered
			// drawable in it.
			case 1009:// 获得listitem的图片
				DataTransport dt = (DataTransport) msg.obj;
				View v = home_gallery.findViewWithTag(dt.url);
				if (v != null) {
					((ImageView) v).setImageDrawable(dt.bit);
					v.setVisibility(View.VISIBLE);
				}
				break;
			case 5:// 两秒钟后left消失
				if (left.getVisibility() == View.VISIBLE) {
					left.startAnimation(left_ta_out);
					left.setVisibility(View.INVISIBLE);
				}
				break;
			case 6:// 两秒钟后right消失
				if (right.getVisibility() == View.VISIBLE) {
					right.startAnimation(right_ta_out);
					right.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
	/**
	 * Number of ads prepended by the current load; reset to 0 when a load starts.
	 */
	int adcount = 0;
	/**
	 * Filled by update() from data.list; each index in mps maps to the article_items list itself.
	 */
	private Map<Integer, List> mps = new HashMap<Integer, List>();
	private ArrayList<Listitem> all_items = new ArrayList<Listitem>();
	private ArrayList<Listitem> article_items = new ArrayList<Listitem>();

	/**
	 * Builds one page per Listitem, showing its text fields, its icon and a row of dots that marks
	 * the page's own position.
	 */
	public class HomeGalleryAdapter extends BaseAdapter {
		public static final String IMAGE_CACHE_DIR = "images";
		public List<Listitem> datas;
		public ImageWorker mImageWorker;
		boolean hashead;
		View head = null;

		public HomeGalleryAdapter(List datas) {
			this.datas = datas;
			// Item count taken at construction; it sizes the dot row in getView.
			content = datas.size();
			// Images are cached in the "images" cache attached to the hosting activity, so
			// mContext must be a FragmentActivity or the cast throws ClassCastException.
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			int mImageThumbSize = mContext.getResources()
					.getDimensionPixelSize(R.dimen.image_home_size);
			mImageWorker = new ImageFetcher(mContext, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(
					(FragmentActivity) mContext, cacheParams));
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		int content;
		public View getView(final int position, View view, ViewGroup parent) {
			Listitem item = datas.get(position);
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_huodong, null);// 定义listview  item
				view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));// 重新setlayout
			}
			RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.huodong_image);
			ll.setLayoutParams(frameParam);
			// 文字 title
			TextView title = (TextView) view.findViewById(R.id.listitem_huodong_title);
			
			// 文字 date
			TextView end_date = (TextView) view.findViewById(R.id.listitem_huodong_enddate);
			// 文字 creator
			TextView creator = (TextView) view.findViewById(R.id.listitem_huodong_creator);
			// 文字 place
			TextView place = (TextView) view.findViewById(R.id.listitem_huodong_place);
			//文字	adddate
			TextView adddate  = (TextView) view.findViewById(R.id.listitem_huodong_adddate);
			ImageView iv = (ImageView) view.findViewById(R.id.listitem_huodong_icon);
			ImageView iv_default = (ImageView) view.findViewById(R.id.listitem_huodong_icon_default);
			
			title.setText(item.title);
			end_date.setText(item.other);
			creator.setText(item.author);
			place.setText(item.des);
			adddate.setText(item.u_date);
			iv.setLayoutParams(imgParam);
			iv_default.setLayoutParams(imgParam);
			String icon = item.icon;
			// An icon is loaded only if its trimmed length is over one character; ad icons are
			// prefixed with ClientShowAd.ad_main and the others with Urls.main.
			if (icon != null && icon.trim().length() > 1) {
				if ("true".equals(item.isad)) {
					mImageWorker.loadImage(ClientShowAd.ad_main+ item.icon, iv);
				} else {
					mImageWorker.loadImage(Urls.main + item.icon, iv);
					ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, iv);
				}
			}
			LinearLayout yuandian = (LinearLayout) view.findViewById(R.id.yuandian);
			// One dot per item, with the current one switched to load_h. For example, with 5
			// items, position 2 highlights the third dot.
			ImageView[] load = new ImageView[content];
			for (int i = 0; i < content; i++) {
				load[i] = new ImageView(mContext);
				load[i].setImageResource(R.drawable.load_n);
				load[i].setPadding(7, 0, 0, 0);
				
				yuandian.addView(load[i]);
			}
			load[position].setImageResource(R.drawable.load_h);
			return view;
		}

		public void setHead(View v, boolean hashead) {
			head = v;
			this.hashead = hashead;
		}

		/**
		 * Appends when a list exists and always notifies the gallery, even when nothing was added.
		 */
		public void addDatas(List list) {
			if (this.datas != null) {
				this.datas.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void deletedatas() {
			if (this.datas != null) {
				this.datas.clear();
			}
			notifyDataSetChanged();
		}
	}
	
	public View getItemView(int position,Listitem item,View view,ViewGroup parent,int curPage,ImageWorker mImageWorker){
		return view;
	}
	public void setLayoutParams(ImageView tv){
		
	}
	public String formatData(String d){
		return d;
	}
	/**
	 * @throws Exception
	 */
	public Data getHomeDataByNet(String url, int page, int length,
			boolean isfirst, int adcount) throws Exception {
		// The request always goes to the fixed actionlist.php address. On a first load with items,
		// the cache for oldtype is replaced by this raw JSON, stored under key oldtype + page (for
		// example "a0" for type "a" and page 0).
		String json = JsonDao.getInfo(Urls.main + "/actionlist.php?");
		Data data = parseHomeData(json);
		if (isfirst && data != null && data.list != null && data.list.size() > 0) {
			DBHelper.getDBHelper().delete("listinfo", "listtype=?",
					new String[] { oldtype });
			DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
		}
		return data;
	}

	public Data getHomeDataByDB(int page, int length) throws Exception {
		String json = DNDataSource.list_FromDB(oldtype, page, length, parttype);
		// Treats null, empty and the literal text "null" as no cache. Parse errors propagate to
		// the caller's catch.
		return (json == null || "".equals(json) || "null".equals(json)) ? null
				: parseHomeData(json);
	}

	public Data parseHomeData(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// Only a present code of 0 is treated as an error and raises DataException with the
		// server's msg. A missing "list" array throws JSONException, which the loaders report as
		// 1007.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			// 错误
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// title is required, so a missing one aborts the whole parse. The other fields are
			// optional.
			o.title = obj.getString("title");
			// Fields map as name to author, addr to des, post_time to u_date, expired_time to
			// other (shown as the end date) and url to other1. An exception inside this block
			// keeps the fields set before it and skips the rest for that item.
			try {
				if(obj.has("icon")){
					o.icon = obj.getString("icon");
				}
				if(obj.has("name")){
					o.author = obj.getString("name");
				}
				if(obj.has("addr")){
					o.des = obj.getString("addr");
				}
				if(obj.has("post_time")){
					o.u_date = obj.getString("post_time");
				}
				if(obj.has("expired_time")){
					o.other = obj.getString("expired_time");
				}
				if(obj.has("url")){
					o.other1 = obj.getString("url");
				}
				
			} catch (Exception e) {
			}
			data.list.add(o);
		}
		return data;
	}
}
