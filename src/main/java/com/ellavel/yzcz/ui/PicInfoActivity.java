/*
 * Shows a swipeable gallery of the pictures that belong to one list item. The picture list is
 * loaded on a background thread, from a locally cached JSON string or else from the network, and
 * the result is handed to the UI thread through mHandler message codes. onCreate sets up a shared
 * static image fetcher, then findView reads the intent extras and wires the views before initData
 * starts the load. Message 1001 triggers update, which builds the pager over the static pics list,
 * and changeIndex refreshes the caption, counter and date for each page shown. Toolbar clicks go
 * through things, which can share, toggle a favourite row, or save the cached bitmap as a PNG
 * through writeToFile.
 */
package com.ellavel.yzcz.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageResizer;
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
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicInfoActivity extends FragmentActivity implements
		GestureImageView.OnPageChangeCallback {
	public static final String EXTRA_IMAGE = "extra_image";
	/**
	 * Picture on the page currently shown, set by changeIndex and read by the download action and
	 * by message 99.
	 */
	private Listitem current_image;

	private ImagePagerAdapter mAdapter;
	private ImageDetailViewPager mViewPager;
	private TextView title_title, des_title, des_content;
	// 图片的数据源
	public static List<Listitem> pics = null;
	private TextView des_date;
	/**
	 * Database helper used for the favourite lookups, inserts and deletes in the listitemfa table.
	 */
	private DBHelper db = DBHelper.getDBHelper();
	private View loading, load = null, top = null, bottom_bar = null;
	public SetApptime time;
	/**
	 * Set when getDataFromNet starts, and passed to SetApptime and later to up_end_time as the
	 * start of the viewing period.
	 */
	public Date start_time;

	private int position = 0;
	private TextView reload;
	private ProgressBar processbar;
	private int current_index = 0;
	private boolean isFromCar = false;

	View fav_btn;

	Fragment m_list_frag_1 = null;
	Fragment frag = null;

	/**
	 * These flags decide whether hidetitle slides the bottom bar and the top bar; car mode clears
	 * the bottom one because that bar is hidden.
	 */
	public boolean hasBottonAnimation = true;
	public boolean hasTopAnimation = true;

	private List<Listitem> items;

	private Listitem mCurrentItem;

	/**
	 * Static, so it is created by the first instance only and reused by every later instance of
	 * this activity.
	 */
	public static ImageResizer mImageWorker;
	private static final String IMAGE_CACHE_DIR = "bigimages";

	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		// Used for the 30 ms tap feedback in hidetitle.
		vibrator = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);

		// The fetcher is sized by the longer screen side, so a 1080x1920 screen passes 1920
		// whether the device is upright or rotated.
		if (mImageWorker == null) {
			int height = getResources().getDisplayMetrics().heightPixels;
			int width = getResources().getDisplayMetrics().widthPixels;
			int longest = (height > width ? height : width);

			mImageWorker = new ImageFetcher(this, longest);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
					cacheParams));
			mImageWorker.setImageFadeIn(false);// 禁止淡入
		}

		// findView must run first, because initData reads mCurrentItem and fav_btn, which findView
		// assigns.
		findView();
		initData();

	}

	/**
	 * Reads the intent extras (car mode, start position, item list, current item) and binds the
	 * views, adjusting the title and bottom bars for car mode.
	 */
	public void findView() {
		Intent i = getIntent();
		isFromCar = i.getBooleanExtra("isFromCar", false);
		position = i.getIntExtra("position", 0);
		// The "items" extra must be present, because the list is used straight away by remove.
		items = (List<Listitem>) i
				.getSerializableExtra("items");
		// List.remove(Object) drops at most one element, the first one that equals this probe
		// marked as an ad; what counts as equal is decided by Listitem.equals.
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		items.remove(aditem);
		ShareApplication.items=items;
		mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");

		title_title = (TextView) findViewById(R.id.title_title);
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);

		loading = findViewById(R.id.loading);
		des_title = (TextView) findViewById(R.id.draw_title);
		des_content = (TextView) findViewById(R.id.draw_content);
		des_date = (TextView) findViewById(R.id.draw_date);
		load = findViewById(R.id.loading);
		top = findViewById(R.id.title);
		bottom_bar = findViewById(R.id.layout_content);

		// In car mode the page counter goes into the title bar, while the description bar, its
		// slide animation, share and favourite are all turned off.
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

		// initloadprocess attaches a listener to load, so load must be assigned before this call.
		initloadprocess();
		fav_btn = findViewById(R.id.title_fav);
	}

	/**
	 * Sets up the retry label and progress bar, and makes the loading overlay swallow touches.
	 */
	public void initloadprocess() {
		reload = (TextView) findViewById(R.id.loading_text);
		processbar = (ProgressBar) findViewById(R.id.processbar);
		// Tapping the retry label starts the whole load again and locks the label until the next
		// failure.
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(getResources().getString(R.string.loading));
			}
		});
		// The label stays unclickable until message 1004 re-enables it after a network failure.
		reload.setClickable(false);

		// Returning true consumes every touch, so the pager under the overlay cannot be used while
		// loading.
		load.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Dispatches toolbar clicks by view id: back, share, favourite and download.
	 */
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
			// Sharing needs the loaded list, and currents is the index of the page on screen.
			if (pics != null) {
				String shortID;
				// The picture's own title becomes the short id unless it is null, empty or the
				// literal "null", in which case the item title is used instead.
				if (pics != null && pics.get(currents).title != null
						&& !"".equals(pics.get(currents).title)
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
				i.putExtra("picurl", pics.get(currents).icon);
				i.putExtra("shorturl", shortID);
				i.putExtra("isArticle", false);
				startActivity(i);
			}

			break;
		case R.id.title_fav:
			// The favourite state is looked up by nid with show_type 1, but the removal matches on
			// n_mark and show_type.
			if (db.counts("listitemfa", "nid="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(mCurrentItem.nid))
					+ " and show_type='" + 1 + "'") > 0) {
				db.delete("listitemfa", "n_mark=? and show_type=?",
						new String[] { mCurrentItem.n_mark, "1" });
				MyUtils.showToastWithLayout(this, 0, R.drawable.toast_ok, "已取消收藏");
				v.setBackgroundResource(R.drawable.image_unfav_btn);
			} else {
				try {
					// show_type "1" is the value that the favourite lookups here and in initData
					// filter on.
					mCurrentItem.show_type = "1";
					db.insertObject(mCurrentItem, "listitemfa");
					MyUtils.showToastWithLayout(this, 0, R.drawable.toast_ok, "已成功收藏");
					v.setBackgroundResource(R.drawable.image_fav_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.title_download:
			// current_image is only set once changeIndex has run, so downloading does nothing
			// before the list is shown.
			if (current_image != null) {
				// The memory cache is tried first, then the disk cache, both keyed by the same
				// Urls.main + icon URL that getItem hands to each fragment.
				Bitmap bt = mImageWorker.mImageCache
						.getBitmapFromMemCache(Urls.main
								+ current_image.icon);
				if (bt == null) {
					bt = mImageWorker.getImageCache().getBitmapFromDiskCache(
							Urls.main + current_image.icon);
				}
				// If the bitmap is in neither cache, only a toast is shown and nothing is saved
				// here.
				if (bt == null) {
					MyUtils.showToastWithLayout(this,
							R.layout.toast_downloading, 0, "正在下载...");
				} else {
					MyUtils.showProcessDialogWithLayout(this,
							R.layout.toast_downloading, "正在保存...");
					writeToFile(bt, current_image.icon);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on the UI thread from message 1001, once pics is non-null. It marks the item as read
	 * and attaches the pager adapter.
	 */
	public void update() {
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		// The page count is fixed when the adapter is created, so pics must not change size
		// afterwards.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				pics.size());
		// Only a single tap does anything; it toggles the title and description bars.
		mViewPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {

			@Override
			public void onSingleTapConfirmed() {

				hidetitle();

			}

			@Override
			public void onRightOption(boolean isCurrentImage) {

			}

			@Override
			public void onLongPress() {

			}

			@Override
			public void onLeftOption(boolean isCurrentImage) {

			}

			@Override
			public void onDoubleTap() {

			}
		});
		mViewPager.setAdapter(mAdapter);
		mViewPager
				.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));

		// A freshly set adapter shows page 0, so the captions are filled for that page.
		changeIndex(0);

	}

	/**
	 * Sets the favourite icon from the database, then loads the list off the UI thread. The result
	 * is reported as 1001 for a list, 1007 for no data or bad JSON, and 1004 for any other
	 * exception.
	 */
	public void initData() {
		if (DBHelper.getDBHelper().counts(
				"listitemfa",
				"nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(mCurrentItem.nid))
						+ " and show_type='" + 1 + "'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.image_fav_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.image_unfav_btn);
		}

		// pics is a static field assigned on this worker thread and read on the UI thread after
		// message 1001.
		new Thread() {
			public void run() {
				try {
					pics = getDataFromNet(mCurrentItem.nid,
							mCurrentItem.n_mark);
					if (pics != null) {
						mHandler.sendEmptyMessage(1001);
					} else {
						mHandler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					if (e instanceof JSONException) {
						// 数据变量解析失败
						mHandler.sendEmptyMessage(1007);
					} else {
						mHandler.sendEmptyMessage(1004);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns the picture list, using the cached JSON stored under id + "_" + n_mark when it
	 * exists, or fetching and caching it otherwise. It returns null when the fetch gives nothing
	 * usable.
	 */
	private List getDataFromNet(String id, String n_mark) throws Exception {
		String url = "";
		String json = DNDataSource.list_FromDB(id + "_" + n_mark, 0, 1000,
				n_mark);
		start_time = new Date();
		Data d = null, data = null;
		List<Listitem> list_day = null;

		// A null, empty or literal "null" string all count as a cache miss.
		if ((json == null || "".equals(json) || "null".equals(json))) {
			List<NameValuePair> param = null;
			url = Urls.draw_content_url;
			param = new ArrayList<NameValuePair>();
			// Car mode uses a different endpoint and sends the id as "id" rather than "gid".
			if (isFromCar) {
				url = Urls.main + "/carpiclist.php?";
				param.add(new BasicNameValuePair("id", id));
			} else {
				param.add(new BasicNameValuePair("gid", id));
			}
			// An empty or "null" response makes this method return null, which initData reports as
			// message 1007.
			json = MySSLSocketFactory.getinfo(url, param);
			if (json != null && !"".equals(json) && !"null".equals(json)) {
				// ASCII apostrophes are replaced before parsing, so the text that is cached and
				// shown holds ‘ instead.
				json = json.replaceAll("'", "‘");
				time = new SetApptime(start_time, "article", id, "net");
				data = parseJson(json, id);
				// Only a non-empty result is cached. With id "42" and n_mark "a", the record is
				// written as "42_a" + 0, giving "42_a0", under the group "42_a".
				if (data != null && data.list != null && data.list.size() > 0) {
					DBHelper.getDBHelper().insert(id + "_" + n_mark + 0, json,
							id + "_" + n_mark);
				}
				// 空列表时 parseJson 返回 null
				if (data != null) {
					list_day = data.list;
				}
			} else {
				return null;
			}
		} else {
			// The cached JSON was only written when it held a non-empty list, so a result is
			// expected here. A null result would raise an exception that initData reports as 1004.
			d = parseJson(json, id);
			time = new SetApptime(start_time, "article", id, "cache");
			list_day = d.list;
		}

		return list_day;
	}

	@Override
	public void changeIndex(int index) {
		try {
			Listitem pic = null;
			if (pics != null) {
				pic = pics.get(index);
				current_image = pic;
				if (isFromCar) {
					// In car mode, index 2 of a 10-picture list shows "3/10" in the title bar.
					title_title.setText((index + 1) + "/" + pics.size());
				} else {
					// 设置标题和描述
					if (pic.des != null && !pic.des.equals("null")) {
						des_content.setText(pic.des);
					} else {
						des_content.setText(" ");
					}
					// The counter is an HTML fragment, such as "(3/10)" for index 2 of 10, with
					// the page number in red and the total in white.
					String html = "(<font color=#ff0000 size='17px'>"
							+ (index + 1)
							+ "</font><font color=#ffffff size='13px'>/"
							+ pics.size() + "</font>" + ")";
					if (pic.title != null && !pic.title.equals("null")) {
						des_title.setText(Html.fromHtml(pic.title + html));
					} else {
						des_title.setText(Html.fromHtml(html));
					}

					if (pic.u_date != null && !"".equals(pic.u_date)
							&& !"null".equals(pic.u_date)) {
						des_date.setVisibility(View.VISIBLE);
						des_date.setText(pic.u_date);
					} else {
						des_date.setVisibility(View.GONE);
					}
				}
			}
			// currents is updated even when pics is still null.
			currents = index;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the response into a Data holding Listitems and returns null for an empty list. A code
	 * of 0 raises DataException with the server's msg, and a missing "list" or "icon" raises
	 * JSONException.
	 */
	public Data parseJson(String json, String type) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		Listitem o;
		List<Listitem> al = new ArrayList<Listitem>();
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// type is stored in sa and also serves as the nid when an entry has no "id".
			o.sa = type;
			o.icon = obj.getString("icon");
			try {
				// The optional fields share one try block. A failure skips the fields after it,
				// but the item is still added with whatever was read.
				if (obj.has("id")) {
					o.nid = obj.getString("id");
				} else {
					o.nid = type;
				}
				if (obj.has("title")) {
					o.title = obj.getString("title").replaceAll("'", "‘");
				}
				if (obj.has("des")) {
					o.des = obj.getString("des").replaceAll("'", "‘");
				}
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
		}
		// Callers treat a null result as having no data.
		if (al.size() > 0) {
			data.list = al;
		} else {
			data = null;
		}

		return data;
	}

	/**
	 * Index of the page on screen, kept by changeIndex and used by the share action.
	 */
	private int currents;
	/**
	 * Created with the activity, so handleMessage runs on the UI thread. The codes come from
	 * initData (1001, 1004, 1007) and the download path (99).
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:
				loading.setVisibility(View.GONE);
				update();
				break;
			case 1002:
				loading.setVisibility(View.GONE);
				break;
			case 1004:
				reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				reload.setText("点击重新加载");
				Utils.showToast(R.string.network_error);
				break;
			case 1007:
				loading.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			case 99:
				// A null obj means the image could not be fetched, so no save is attempted.
				if (msg.obj != null) {
					writeToFile((Bitmap) msg.obj, current_image.icon);
				} else {
					MyUtils.showToastWithLayout(PicInfoActivity.this, 0,
							R.drawable.toast_fail, "下载失败");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves one PicDetailFragment per picture, built from the static pics list.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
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
			// Each fragment gets the full image URL, the pager and this activity.
			Listitem li = pics.get(position);
			return PicDetailFragment.newInstance(Urls.main
					+ li.icon, mViewPager, PicInfoActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			final PicDetailFragment fragment = (PicDetailFragment) object;

			// Pending image work is cancelled before the page is released. Exceptions raised by
			// the superclass removal are only logged.
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Toggles both bars with 500 ms slides after a short vibration. Bars slide in from one full
	 * height off-screen (below for the bottom bar, above for the top bar) and slide out the same
	 * way.
	 */
	public void hidetitle() {
		vibrator.vibrate(30);
		// The top bar's visibility alone decides whether both bars are shown or hidden.
		if (top.getVisibility() == View.GONE) {
			if (PicInfoActivity.this.hasBottonAnimation) {
				Animation bottomIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				bottomIn.setDuration(500);
				bottom_bar.setAnimation(bottomIn);
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if (PicInfoActivity.this.hasTopAnimation) {
				Animation topIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				topIn.setDuration(500);
				top.setAnimation(topIn);
				topIn.setAnimationListener(new Animation.AnimationListener() {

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
			if (PicInfoActivity.this.hasTopAnimation) {
				Animation topOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				topOut.setDuration(500);
				top.setAnimation(topOut);
				top.setVisibility(View.GONE);

			}
			if (PicInfoActivity.this.hasBottonAnimation) {
				Animation bottomOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				bottomOut.setDuration(500);
				bottom_bar.setAnimation(bottomOut);
				bottom_bar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Saves the bitmap as a PNG on a new thread, named from the icon path by FileUtils, and then
	 * reports the result on the UI thread.
	 */
	public void writeToFile(final Bitmap bt, final String icon) {

		new Thread() {

			public void run() {

				FileOutputStream outputStream = null;
				boolean saved = false;

				if (bt != null) {
					try {
						File file = FileUtils.saveSdFile(FileUtils
								.converPathToName(icon));
						outputStream = new FileOutputStream(file);
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// output. saved stays false if the bitmap is null or any step throws.
						saved = bt.compress(Bitmap.CompressFormat.PNG, 100,
								outputStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}
				}
				Utils.dismissProcessDialog();
				final boolean ok = saved;
				// The toast and the dialog dismissal are posted to mHandler so they run on the UI
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MyUtils.dismissProcessDialog();
						if (ok) {
							MyUtils.showToastWithLayout(PicInfoActivity.this, 0,
									R.drawable.toast_ok, "已保存到/download/image/下");
						} else {
							MyUtils.showToastWithLayout(PicInfoActivity.this, 0,
									R.drawable.toast_fail, "保存失败");
						}
					}
				});
			};
		}.start();
	}

	/**
	 * Records the end of viewing with flag "1" when the screen is paused; onDestroy does the same
	 * with "0". Both need time to have been set by a load.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (time != null) {
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "1");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "0");
		}
	}
}
