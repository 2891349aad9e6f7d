/*
 * Shows a swipeable gallery of the pictures that belong to one item, with a caption, a page
 * counter and title-bar actions to share, save and favorite. onCreate builds one static image
 * fetcher the first time it runs, then findView reads the intent extras and wires the views, and
 * initData starts a background load. That load reads the picture list from the local database or
 * the network and reports back to the main thread through handler message codes. Code 1001 calls
 * update, which binds the pager and the caption. The static pics list is shared by the URL
 * adapter, changeIndex and the title-bar actions, so none of them show picture data until a load
 * has set it.
 */
package com.ellavel.yzcz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageResizer;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.PicDetailFragment;
import com.ellavel.yzcz.view.MyUtils;
import com.ellavel.zoom.GestureImageView;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片浏览 ImageDetailActivity.java
 * 
 */
public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		GestureImageView.OnPageChangeCallback, ImageDetailViewPager.OnViewListener {

	/**
	 * Intent extra key holding the pager index to open at; update keeps the pager's default page
	 * when the extra is absent or -1.
	 */
	public static final String EXTRA_IMAGE = "extra_image";

	private static final String IMAGE_CACHE_DIR = "bigimages";
	/**
	 * Maps a page index to an image URL by prefixing Urls.main to that picture's icon path, so
	 * index 2 gives Urls.main + pics.get(2).icon. It reads the static pics list, so it can only be
	 * used after a load has set pics.
	 */
	public static ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
		@Override
		public Object getItem(int num) {
			return Urls.main + pics.get(num).icon;
		}

		@Override
		public int getSize() {
			return pics.size();
		}
	};

	/**
	 * Set by the loader thread in initData and read on the main thread after message 1001. Being
	 * static, it is shared by every instance of this activity.
	 */
	public static List<Listitem> pics = null;

	/**
	 * Built only when null, so later instances reuse the size and cache settings chosen by the
	 * first one.
	 */
	public static ImageResizer mImageWorker = null;
	/**
	 * Items passed in the intent, minus the ad placeholder; onPageSelected indexes this list by
	 * pager position.
	 */
	public List<Listitem> items;
	public Listitem mCurrentItem;
	public ImagePagerAdapter mAdapter;
	public ImageDetailViewPager mViewPager;
	public Listitem current_image;
	public TextView des_title, des_content, des_date, title_title;
	public DBHelper db = DBHelper.getDBHelper();
	public View load = null;
	public View top = null, bottom_bar = null;
	public int position = 0;
	public int current_index = 0;
	/**
	 * @Fields: loading,用来显示正在加载
	 */
	public View loading;
	private boolean isFromCar = false;
	/**
	 * Index last handled by changeIndex; share reads pics at this index.
	 */
	public int currents;
	private View fav_btn;
	public Vibrator vibrator;
	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	/**
	 * Cleared in car mode, where the bottom bar stays hidden, so hidetitle leaves that bar alone.
	 */
	public boolean hasBottonAnimation = true;
	public boolean hasTopAnimation = true;
	private boolean isDownloading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (mImageWorker == null) {
			// Uses the longer screen side as the fetcher's size: a 1080x1920 screen gives 1920 in
			// either orientation.
			int longest = getResources().getDisplayMetrics().heightPixels;
			int width = getResources().getDisplayMetrics().widthPixels;
			if (longest < width) {
				longest = width;
			}
			mImageWorker = new ImageFetcher(this, longest);
			// The ImageFetcher takes care of loading images into our
			// ImageView
			// children asynchronously
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
			// The memory and disk caches attached here are the ones the download action searches
			// later.
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			mImageWorker.setImageFadeIn(false);
		}
		// findView must run before initData, because initData reads mCurrentItem and fav_btn,
		// which findView sets.
		findView();
		initData();
	}

	/**
	 * Runs on the main thread once the load has set pics. It marks the item read, binds the URL
	 * adapter, sizes the pager adapter to the picture count, and jumps to the requested page. It
	 * then calls changeIndex directly so the caption and counter match the starting page.
	 */
	public void update() {
		DNDataSource.insertRead(mCurrentItem.n_mark, "");

		mImageWorker.setAdapter(imageWorkerUrlsAdapter);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));

		// Set the current item based on the extra passed in to this activity
		final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		if (extraCurrentItem != -1) {
			mViewPager.setCurrentItem(extraCurrentItem);
		}
		changeIndex(mViewPager.getCurrentItem());
	}

	private void findView() {
		Intent intent = getIntent();
		isFromCar = intent.getBooleanExtra("isFromCar", false);
		position = intent.getIntExtra("position", 0);
		// The "items" extra is required: without it, items is null and the remove below throws.
		items = (List<Listitem>) intent.getSerializableExtra("items");
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// List.remove(Object) removes at most one element, the first one that equals this
		// placeholder under Listitem.equals.
		items.remove(aditem);
		ShareApplication.items = items;
		mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");

		title_title = (TextView) findViewById(R.id.title_title);
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		loading = findViewById(R.id.loading);
		des_title = (TextView) findViewById(R.id.draw_title);
		des_content = (TextView) findViewById(R.id.draw_content);
		des_date = (TextView) findViewById(R.id.draw_date);
		// Same view as loading; the touch listener and the handler use both names.
		load = findViewById(R.id.loading);
		top = findViewById(R.id.title);
		bottom_bar = findViewById(R.id.layout_content);
		// Car mode shows a counter in the title, hides the bottom bar and the share and favorite
		// buttons, and turns off the bottom-bar animation.
		if (isFromCar) {
			title_title.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.GONE);
			hasBottonAnimation = false;
			findViewById(R.id.title_share).setVisibility(View.GONE);
			findViewById(R.id.title_fav).setVisibility(View.GONE);
		} else {
			title_title.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.VISIBLE);
		}
		setDrawdesLayoutParam();
		initloadprocess();
		fav_btn = findViewById(R.id.title_fav);
	}

	public void setDrawdesLayoutParam() {

	}

	TextView reload;
	ProgressBar processbar;

	/**
	 * Tapping the retry text starts the load again and makes the text unclickable until handler
	 * code 1004 makes it clickable again.
	 */
	public void initloadprocess() {

		reload = (TextView) findViewById(R.id.loading_text);
		processbar = (ProgressBar) findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(getResources().getString(R.string.loading));
			}
		});
		// Returning true consumes every touch, so views under the loading overlay get none while
		// it shows.
		load.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * First sets the favorite icon from the number of listitemfa rows with this nid and show_type
	 * 1. It then loads the picture list on a worker thread and reports the result by message code.
	 * Code 1001 means a list came back, 1007 means null or a JSONException (no data), and any
	 * other exception gives 1004 (network error, retry).
	 */
	public void initData() {

		// sqlLiteral doubles single quotes so the nid stays inside the quoted literal, for example
		// a'b becomes a''b.
		if (DBHelper.getDBHelper()
				.counts("listitemfa", "nid='" + sqlLiteral(mCurrentItem.nid) + "' and show_type='" + "1" + "'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.image_fav_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.image_unfav_btn);
		}
		new Thread() {
			public void run() {
				try {
					pics = getDataFromNet(mCurrentItem.nid, mCurrentItem.n_mark);
					if (pics != null) {
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(1007);
					} else {
						handler.sendEmptyMessage(1004);
					}
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * For a normal gallery it shows the description, or a single space when it is null or "null".
	 * It appends a red position and white total to the title, so index 0 of 5 reads (1/5), and
	 * hides the date when it is empty or "null". In car mode only the title counter is set. If
	 * pics.get throws, the exception is printed and currents keeps its old value.
	 */
	@Override
	public void changeIndex(int index) {
		try {
			if (pics != null) {
				Listitem pic = pics.get(index);
				this.current_image = pic;
				if (!isFromCar) {
					if (pic.des != null && !pic.des.equals("null")) {
						des_content.setText(pic.des);
					} else {
						des_content.setText(" ");
					}
					String html = "(<font color=#ff0000 size='17px'>" + (index + 1)
							+ "</font><font color=#ffffff size='13px'>/" + pics.size() + "</font>)";
					if (pic.title != null && !pic.title.equals("null")) {
						des_title.setText(Html.fromHtml(pic.title + html));
					} else {
						des_title.setText(Html.fromHtml(html));
					}

					if (pic.u_date == null || "".equals(pic.u_date) || "null".equals(pic.u_date)) {
						des_date.setVisibility(View.GONE);
					} else {
						des_date.setVisibility(View.VISIBLE);
						des_date.setText(pic.u_date);
					}
				} else {
					title_title.setText((index + 1) + "/" + pics.size());
				}
			}
			currents = index;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSingleTapConfirmed() {
		hidetitle();

	}

	/**
	 * Vibrates for 30 ms, then toggles both bars based only on the top bar's visibility. If it is
	 * gone, each bar slides in from its own height outside the screen (bottom 1 to 0, top -1 to 0)
	 * over 500 ms. Otherwise they slide back out and are hidden. Either bar is skipped when its
	 * flag is false.
	 */
	public void hidetitle() {
		Animation ani_bottom, ani_top;
		vibrator.vibrate(30);
		if (top.getVisibility() == View.GONE) {
			if (hasBottonAnimation) {
				ani_bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				ani_bottom.setDuration(500);
				bottom_bar.setAnimation(ani_bottom);
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if (hasTopAnimation) {
				ani_top = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
				ani_top.setDuration(500);
				top.setAnimation(ani_top);
				ani_top.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				top.setVisibility(View.VISIBLE);
			}

		} else {

			if (hasBottonAnimation) {
				ani_bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				ani_bottom.setDuration(500);
				bottom_bar.setAnimation(ani_bottom);
				bottom_bar.setVisibility(View.GONE);
			}
			if (hasTopAnimation) {
				ani_top = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
				ani_top.setDuration(500);
				top.setAnimation(ani_top);
				top.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dispatches title-bar clicks by view id.
	 */
	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			// Sent as "shorturl": the current picture's title when it is non-empty and not "null",
			// otherwise the item's title.
			String shortID = "";
			if (pics != null && pics.get(currents).title != null && !"".equals(pics.get(currents).title)
					&& !"null".equals(pics.get(currents).title)) {
				shortID = pics.get(currents).title;
			} else {

				shortID = mCurrentItem.title;
			}

			Intent i = new Intent();
			i.setAction(getResources().getString(R.string.activity_share));
			i.putExtra("sname", "");
			i.putExtra("aid", mCurrentItem.nid);
			i.putExtra("title", mCurrentItem.title);
			// Passes the relative icon path, without the Urls.main prefix used for cache keys, or
			// an empty string before any pictures have loaded.
			i.putExtra("picurl", pics != null ? pics.get(currents).icon : "");
			i.putExtra("shorturl", shortID);
			i.putExtra("isArticle", false);
			startActivity(i);
			break;
		case R.id.title_download:
			if (current_image != null) {

				// Looks in the memory cache first, then the disk cache, using the same Urls.main +
				// icon key the adapter produces. If neither holds the bitmap, a downloading toast
				// is shown and nothing is saved.
				Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main + current_image.icon);
				if (bt == null) {
					bt = mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main + current_image.icon);
				}
				if (bt == null) {
					MyUtils.showToastWithLayout(this, R.layout.toast_downloading, 0, "正在下载...");
					return;
				}
				MyUtils.showProcessDialogWithLayout(this, R.layout.toast_downloading, "正在保存...");
				writeToFile(bt, current_image.icon);
			}
			break;
		case R.id.title_fav:
			// Acts as a toggle: an existing row for this nid with show_type 1 leads to a delete of
			// rows matching n_mark and show_type "1". Otherwise the item is stored with show_type
			// "1". The button background is changed only after the database call returns.
			if (DBHelper.getDBHelper().counts("listitemfa",
					"nid='" + sqlLiteral(mCurrentItem.nid) + "' and show_type='" + "1" + "'") > 0) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=? and show_type=?",
						new String[] { mCurrentItem.n_mark, "1" });
				MyUtils.showToastWithLayout(this, 0, R.drawable.toast_ok, "已取消收藏");
				v.setBackgroundResource(R.drawable.image_unfav_btn);
			} else {
				try {
					mCurrentItem.show_type = "1";
					DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
					MyUtils.showToastWithLayout(this, 0, R.drawable.toast_ok, "已成功收藏");
					v.setBackgroundResource(R.drawable.image_fav_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Field initializer, so the handler is bound to the thread that creates the activity, and
	 * messages and posts from worker threads run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Bitmap delivered by ReloadBitmapRunnable; a null bitmap shows a failure toast. The
			// download flag is cleared either way.
			case 99:
				if (msg.obj != null) {
					writeToFile((Bitmap) msg.obj, current_image.icon);
				} else {
					MyUtils.showToastWithLayout(ImageDetailActivity.this, 0, R.drawable.toast_fail, "下载失败");
				}
				isDownloading = false;
				break;
			case 1002:
				loading.setVisibility(View.GONE);
				break;
			// Makes the retry text clickable again and stops the progress bar, so the user can
			// start another load.
			case 1004:// 下载失败-点击后重新加载
				reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				reload.setText("点击重新加载");
				Utils.showToast(R.string.network_error);
				break;
			case 1007:// 返回数据为空
				loading.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			case 1001:// 下载成功
				loading.setVisibility(View.GONE);
				update();
				break;
			}
		};
	};

	/**
	 * Polls the memory and disk caches for the current image. Until the bitmap appears it posts a
	 * new instance to the handler every 1000 ms, then sends code 99 carrying the bitmap.
	 */
	class ReloadBitmapRunnable implements Runnable {

		public ReloadBitmapRunnable() {

		}

		@Override
		public void run() {
			Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main + current_image.icon);
			if (bt == null) {
				bt = mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main + current_image.icon);
			}
			if (bt == null) {
				handler.postDelayed(new ReloadBitmapRunnable(), 1000);
			} else {
				Message msg = new Message();
				msg.what = 99;
				msg.obj = bt;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Takes the item from the intent's items list at the pager position, then refreshes the
		// favorite icon for it.
		mCurrentItem = items.get(position);
		if (DBHelper.getDBHelper().counts("listitemfa",
				"nid='" + sqlLiteral(mCurrentItem.nid) + "' and show_type='" + "1" + "'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.image_fav_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.image_unfav_btn);
		}
	}

	private static String sqlLiteral(String value) {
		// String.valueOf turns null into the text "null"; each quote is doubled, so O'Neil becomes
		// O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The adapter that backs the ViewPager.
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed when the adapter is built, from the picture count at update time.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancels the fragment's pending image work before the base class removes it; failures
			// from the base call are printed and ignored.
			final PicDetailFragment fragment = (PicDetailFragment) object;
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDoubleTap() {

	}

	@Override
	public void onLongPress() {

	}

	/**
	 * Parses a JSON array of pictures. "icon" is required: if it is missing, getString throws and
	 * the whole parse fails. The other fields are optional, and an error in one skips the rest for
	 * that entry. Returns null when the array is empty, which getDataFromNet passes on as no data.
	 */
	public Data parseJson(String json, String type) throws Exception {
		Data data = new Data();
		List<Listitem> al = new ArrayList<Listitem>();
		JSONArray jsonay = new JSONArray(json);
		Listitem o;
		JSONObject obj;
		for (int i = 0, n = jsonay.length(); i < n; i++) {
			o = new Listitem();
			obj = jsonay.getJSONObject(i);
			// type is the group id, so each item records which group it came from.
			o.sa = type;
			o.icon = obj.getString("icon");
			try {
				// Without an "id" field, nid falls back to the group id, so an entry under group
				// 42 gets nid "42".
				if (obj.has("id"))
					o.nid = obj.getString("id");
				else
					o.nid = type;
				if (obj.has("title"))
					o.title = obj.getString("title").replaceAll("'", "‘");
				if (obj.has("des"))
					o.des = obj.getString("des").replaceAll("'", "‘");
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");

				}
				if (obj.has("author")) {
					o.author = obj.getString("author").replaceAll("'", "‘");
				}

			} catch (Exception e) {

			}

			o.getMark();
			al.add(o);
			o = null;
		}
		if (al.size() > 0) {
			data.list = al;
		} else {
			data = null;
		}
		return data;
	}

	/**
	 * First looks for cached JSON in the database under id + "_" + n_mark; a non-empty value other
	 * than "null" is parsed and returned without a network call. Otherwise car mode posts id to
	 * carpiclist.php, and the normal mode posts gid to draw_content_url. For id "12" and n_mark
	 * "abc", the lookup key is "12_abc" and the stored row uses "12_abc0" and "12_abc".
	 */
	private List getDataFromNet(String id, String n_mark) throws Exception {
		// 首先判断数据库是否已经存在数据
		String localjson = DNDataSource.list_FromDB(id + "_" + n_mark, 0, 1000, n_mark);
		if (localjson != null && !"".equals(localjson) && !"null".equals(localjson)) {
			return parseJson(localjson, id).list;
		}
		String url = Urls.draw_content_url;
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		if (isFromCar) {
			url = Urls.main + "/carpiclist.php?";
			p.add(new BasicNameValuePair("id", id));
		} else {
			p.add(new BasicNameValuePair("gid", id));
		}

		String json = MySSLSocketFactory.getinfo(url, p);
		if (json != null && !"".equals(json) && !"null".equals(json)) {
			// Quotes are replaced before both parsing and storing, so the cached JSON already has
			// them converted.
			json = json.replaceAll("'", "‘");
			Data data = parseJson(json, id);
			// Only a non-empty parsed list is written to the database, so empty or unparsable
			// replies are fetched again next time.
			if (data != null && data.list != null && data.list.size() > 0) {// 说明转换为list成功
				DBHelper.getDBHelper().insert(id + "_" + n_mark + "0", json, id + "_" + n_mark);
			}
			return data != null ? data.list : null;
		}
		return null;
	}

	@Override
	public void onLeftOption(boolean isLeft) {
	}

	@Override
	public void onRightOption(boolean isRight) {
	}

	/**
	 * 下载(写入到文件中)
	 * 
	 * @param bt
	 * @param icon
	 */
	public void writeToFile(final Bitmap bt, final String icon) {

		new Thread() {
			public void run() {
				boolean saved = false;
				if (bt != null) {

					FileOutputStream fileOut = null;
					try {

						File file = FileUtils.saveSdFile(FileUtils.converPathToName(icon));
						fileOut = new FileOutputStream(file);
						saved = bt.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fileOut != null)
								fileOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Called from the worker thread; the posted runnable below then dismisses the
				// MyUtils dialog and shows the result on the handler's thread.
				Utils.dismissProcessDialog();
				// saved is reassigned above, so it is copied to a final local that the anonymous
				// runnable can capture.
				final boolean ok = saved;
				handler.post(new Runnable() {

					@Override
					public void run() {

						MyUtils.dismissProcessDialog();
						if (ok) {
							MyUtils.showToastWithLayout(ImageDetailActivity.this, 0, R.drawable.toast_ok,
									"已保存到/download/image/下");
						} else {
							MyUtils.showToastWithLayout(ImageDetailActivity.this, 0, R.drawable.toast_fail, "保存失败");
						}
					}
				});
				return;
			};
		}.start();
	}

}
