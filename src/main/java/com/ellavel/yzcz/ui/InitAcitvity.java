/*
 * Shows a splash screen in which a grid of tiles is revealed one at a time while a background
 * thread does setup: it registers the user, stores default settings and fetches the author list
 * and hot-recommendation data. Both tasks report to one Handler: message 1001 marks setup done,
 * animation_end marks the animation done, and only when both flags are set does
 * begin_StartActivity run; 1004 closes the activity. The full-screen ad made in onResume can hold
 * that start back, since the override skips it while an ad is present or was clicked.
 */
package com.ellavel.yzcz.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellavel.ad.ShowFullAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseInitAcitvity;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.part;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.Utils;
import com.ellavel.push.PushService;
import com.ellavel.yzcz.R;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitAcitvity extends BaseInitAcitvity {

	private GridView grid;
	private ImagesAdapter adapter;
	/**
	 * Thirty-two tile drawables; the first total of them are decoded into bitmaps, in grid order.
	 */
	private int[] drawableIds;
	private Bitmap[] bitmaps;
	private ImageView[] imageView;
	/**
	 * Order in which grid positions are revealed; entry 0 stays 0 because getView draws tile 0 at
	 * once.
	 */
	private int[] imgIndex;
	/**
	 * Delay in milliseconds between reveal steps, chosen so all steps take about four seconds.
	 */
	private int interval;
	private ImageView welcome_logo;
	/**
	 * Message code for the end of the animation, apart from the 1001 and 1004 setup codes.
	 */
	private static final int animation_end = 10001;
	private AbsListView.LayoutParams grideItemParam;
	private AbsListView.LayoutParams grideBottomParam;
	private RelativeLayout.LayoutParams logoParam;
	public static final String IMAGE_CACHE_DIR = "images";
	public ImageFetcher mImageWorker;
	public int mImageThumbSize;
	ShowFullAd fad;

	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is built before anything else, so it exists before the base onCreate and
		// before initImages posts the first animation step through it.
		initHandler();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		// The image fetcher is built once and kept in ShareApplication, so later launches of this
		// activity reuse it.
		if (ShareApplication.mImageWorker == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			mImageThumbSize = getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size);
			mImageWorker = new ImageFetcher(this, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
					cacheParams));
			ShareApplication.mImageWorker = mImageWorker;
		}

		initImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the ad is created on the root view and run; on a resume after the
		// user clicked it, the base start is called directly, because the override below would
		// block it while isclick is true.
		if (fad == null) {
			fad = new ShowFullAd(findViewById(R.id.mainroot));
			fad.execute();
		} else if (fad.isclick) {
			super.begin_StartActivity();
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1004 comes from a failed setup: the first run, or a later one without cached
				// authors. It closes the activity instead of moving on.
				if (msg.what == 1004) {
					finish();
					Utils.showToast(R.string.network_error);
				} else {
					// The two flags may arrive in either order; whichever message comes second
					// triggers the start.
					if (msg.what == 1001) {
						isInitEnd = true;
					}
					if (msg.what == animation_end) {
						isAnimEnd = true;
					}
					if (isAnimEnd && isInitEnd) {
						begin_StartActivity();
					}
				}
			}
		};
	}

	@Override
	public void begin_StartActivity() {
		// The move on is skipped while a full ad is shown or after it was clicked; the clicked
		// case is picked up again in onResume.
		if (!fad.hasFullAd && !fad.isclick) {
			super.begin_StartActivity();
		}
	}

	/** 初始化 设置 网络 账号 推送服务 属性信息 */
	@Override
	public void initDataUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty p_user_setting sends this run through full setup. Any exception there
				// sends 1004 and returns before initNetPart, so the splash closes.
				if ("".equals(PerfHelper.getStringData("p_user_setting"))) {
					try {
						// 创建用户信息
						ClientInfo.sendClient_UserInfo();
						initparts();
						// 初始化设置功能 默认 推送 正文大小 白天黑夜切换
						PerfHelper.setInfo("p_push_setting", true);
						PerfHelper.setInfo("p_text_setting", "m");
						PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "day");
						PushService.push(InitAcitvity.this);
						// 获取作者列表
						initPart();

						handler.sendEmptyMessage(1001);
					} catch (Exception e) {
						handler.sendEmptyMessage(1004);
						e.printStackTrace();
						return;
					}
				} else {
					// partss starts as an empty list so that, if the cache read fails, the checks
					// below see no cached authors.
					List<part> partss = new ArrayList<part>();
					try {
						try {
							partss = DBHelper.getDBHelper().select("part_list",
									part.class, "part_type='cy'", 0, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// With cached authors, 1001 is sent before the list is refreshed, so the
						// splash is not held up by the network; without them it waits until
						// initPart has stored a list.
						if (partss != null && partss.size() > 0) {
							handler.sendEmptyMessage(1001);
							initPart();
						} else {
							initPart();
							handler.sendEmptyMessage(1001);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Without cached authors the splash cannot move on: like a failed first
						// run, it closes with the network error.
						if (partss == null || partss.size() == 0) {
							handler.sendEmptyMessage(1004);
						}
					}
				}
				//网络获取热点推荐数据
				initNetPart();				
			}
		}).start();
	}
	@Override
	public void initNetPart(){
		try {
			// Query parameters: stored user id, native key, platform, product id and the
			// URL-encoded device model.
			String param = "&uid=" + PerfHelper.getStringData("p_user_setting")
					+ "&e=" + JniUtils.getkey() + "&platform=a"
					+ "&pid=" + FinalVariable.pid
					+ "&mobile=" + URLEncoder.encode(Build.MODEL);
			String json = JsonDao.getInfo(Urls.main + "/hot.php?");
			// The payload is stored only when its id differs from the saved one, e.g. saved "12"
			// and fetched "13" writes the JSON under hot_recommend0 and sets the update flag. A
			// null id means no data. Failures are only logged.
			String id = parsejson(json);
			if(id != null){
				String old_id = PerfHelper.getStringData("hot_recommend_id");
				if(!old_id.equals(id)){
					DBHelper.getDBHelper().insert("hot_recommend0",json,"hot_recommend");
					PerfHelper.setInfo("hot_recommend_id", id);
					PerfHelper.setInfo("hot_recommend_hasupdate", true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 获取作者列表并存入数据库 */
	private void initPart() throws Exception {
		// Network and JSON errors are thrown to the caller, which turns them into 1004 or ignores
		// them, depending on the cache.
		String json = JsonDao.getInfo(Urls.main + "/authorlist.php?");
		DBHelper db = DBHelper.getDBHelper();
		JSONObject data = new JSONObject(json);
		JSONArray list = data.getJSONArray("list");
		int count = list.length();
		// Old author rows are deleted only when the new list has entries, so an empty response
		// keeps the cached list.
		if (count > 0) {
			db.delete("part_list", "part_type=?",new String[]{"cy"});
		}
		List<part> parts = new ArrayList<part>();
		for (int i = 0; i < count; i++) {
			JSONObject row = list.getJSONObject(i);
			part part = new part();
			part.part_sa = row.getString("sa");
			part.part_name = row.getString("name");
			part.part_type = "cy";
			// part_index keeps the server's order.
			part.part_index = i;
			parts.add(part);
		}
		db.insert(parts, "part_list", part.class);
	}
	private String parsejson(String json){
		String id = null;
		try {
			JSONObject data = new JSONObject(json);
			id = data.getString("id");
			// An id of "0" counts as no data.
			if("0".equals(id)) id = null;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return id;
	}
	/** 以下代码为动画部分显示的代码 */
	/** 设置动画效果 */
	private BitmapFactory.Options options;
	private int index = 0;
	/**
	 * Both flags are set on the main thread, by the handler or by the last animation step.
	 */
	private boolean isInitEnd = false, isAnimEnd = false;

	private void initImages() {
		// 初始化图片
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_H);

		// The screen is four tiles wide, so per is a quarter of the width, rounded. Example:
		// w=480, h=800 gives per=120, row=6 with remainder 80, so row=7, total=28, interval=142
		// ms.
		int per = (int) ((double) w / 4.0 + 0.5);
		// 计算行数
		int row = h / per;
		int mod = h % per;
		if (mod > 0) {
			row++;
		}
		// 设备不同，高度就会不一样，8行应该是最大值
		if (row > 8) {
			// Eight rows of four use all 32 drawables.
			row = 8;
		}
		// 总数位*4行就是一个可能的足够全部覆盖的数据
		int total = row * 4;
		// 总时间4秒
		interval = 4000 / total;
		// 包含了所有的图片
		drawableIds = new int[] { R.drawable.init_001, R.drawable.init_002,
				R.drawable.init_003, R.drawable.init_004, R.drawable.init_005,
				R.drawable.init_006, R.drawable.init_007, R.drawable.init_008,
				R.drawable.init_009, R.drawable.init_010, R.drawable.init_011,
				R.drawable.init_012, R.drawable.init_013, R.drawable.init_014,
				R.drawable.init_015, R.drawable.init_016, R.drawable.init_017,
				R.drawable.init_018, R.drawable.init_019, R.drawable.init_020,
				R.drawable.init_021, R.drawable.init_022, R.drawable.init_023,
				R.drawable.init_024, R.drawable.init_025, R.drawable.init_026,
				R.drawable.init_027, R.drawable.init_028, R.drawable.init_029,
				R.drawable.init_030, R.drawable.init_031, R.drawable.init_032

		};
		// 初始化图片
		bitmaps = new Bitmap[total];
		imageView = new ImageView[total];
		for (int i = 0; i < total; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(getResources(),
					drawableIds[i], options);
		}

		// 动画播放按照索引
		if (row == 6) {
			// 屏幕只有6行的时候只取24个动画帧
			imgIndex = new int[24];
			// Reveal order for a 4×6 grid as a spiral: across the top (0–3), down the right column
			// to 23, back along the bottom to 20, up the left column to 4, then the inner columns
			// 5, 6, 10, 14, 18, 17, 13, 9. Each tile comes once.
			imgIndex[1] = 1;
			imgIndex[2] = 2;
			imgIndex[3] = 3;
			imgIndex[4] = 7;
			imgIndex[5] = 11;
			imgIndex[6] = 15;
			imgIndex[7] = 19;
			imgIndex[8] = 23;
			imgIndex[9] = 22;
			imgIndex[10] = 21;
			imgIndex[11] = 20;
			imgIndex[12] = 16;
			imgIndex[13] = 12;
			imgIndex[14] = 8;
			imgIndex[15] = 4;
			imgIndex[16] = 5;
			imgIndex[17] = 6;
			imgIndex[18] = 10;
			imgIndex[19] = 14;
			imgIndex[20] = 18;
			imgIndex[21] = 17;
			imgIndex[22] = 13;
			imgIndex[23] = 9;
		} else if (row == 7) {
			// 7行
			imgIndex = new int[28];
			// Same spiral for 4×7: top, right column to 27, bottom to 24, left column up to 4,
			// then the inner ring.
			imgIndex[1] = 1;
			imgIndex[2] = 2;
			imgIndex[3] = 3;
			imgIndex[4] = 7;
			imgIndex[5] = 11;
			imgIndex[6] = 15;
			imgIndex[7] = 19;
			imgIndex[8] = 23;
			imgIndex[9] = 27;
			imgIndex[10] = 26;
			imgIndex[11] = 25;
			imgIndex[12] = 24;
			imgIndex[13] = 20;
			imgIndex[14] = 16;
			imgIndex[15] = 12;
			imgIndex[16] = 8;
			imgIndex[17] = 4;

			imgIndex[18] = 5;
			imgIndex[19] = 6;
			imgIndex[20] = 10;
			imgIndex[21] = 14;
			imgIndex[22] = 18;
			imgIndex[23] = 22;
			imgIndex[24] = 21;
			imgIndex[25] = 17;
			imgIndex[26] = 13;
			imgIndex[27] = 9;
		} else if (row == 8) {
			// Same spiral for 4×8, ending at tile 9.
			imgIndex = new int[32];
			imgIndex[1] = 1;
			imgIndex[2] = 2;
			imgIndex[3] = 3;
			imgIndex[4] = 7;
			imgIndex[5] = 11;
			imgIndex[6] = 15;
			imgIndex[7] = 19;
			imgIndex[8] = 23;
			imgIndex[9] = 27;
			imgIndex[10] = 31;
			imgIndex[11] = 30;
			imgIndex[12] = 29;
			imgIndex[13] = 28;
			imgIndex[14] = 24;
			imgIndex[15] = 20;
			imgIndex[16] = 16;
			imgIndex[17] = 12;
			imgIndex[18] = 8;
			imgIndex[19] = 4;
			imgIndex[20] = 5;
			imgIndex[21] = 6;
			imgIndex[22] = 10;
			imgIndex[23] = 14;
			imgIndex[24] = 18;
			imgIndex[25] = 22;
			imgIndex[26] = 26;
			imgIndex[27] = 25;
			imgIndex[28] = 21;
			imgIndex[29] = 17;
			imgIndex[30] = 13;
			imgIndex[31] = 9;
		}
		// 设置页面结构
		logoParam = new RelativeLayout.LayoutParams(per * 2, per * 2);
		// The logo covers 2×2 tiles, one tile in from the left and two down from the top.
		logoParam.setMargins(per, per * 2, per, 0);
		welcome_logo = (ImageView) findViewById(R.id.welcome_logo);
		welcome_logo.setLayoutParams(logoParam);

		grid = (GridView) findViewById(R.id.grid);
		grideItemParam = new AbsListView.LayoutParams(per, per);
		// The last row takes whatever height is left, e.g. 800 − 120×6 = 80 in the example above.
		int bottomRowHeight = h - per * (row - 1);
		grideBottomParam = new AbsListView.LayoutParams(per, bottomRowHeight);

		adapter = new ImagesAdapter();
		grid.setAdapter(new ImagesAdapter());
		initAnimation();
	}

	/** 设置动画 run() */
	private void initAnimation() {
		// index is the shared reveal cursor. It starts at 1 because tile 0 is shown when the grid
		// is built.
		index = 1;
		handler.postDelayed(new AnimRunnable(index), interval);
	}

	/** grideView 加载图片方法 */
	public class ImagesAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return imgIndex.length;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = new ImageView(InitAcitvity.this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The last four positions form the bottom row and get its height.
			if (position < imgIndex.length - 4) {
				img.setLayoutParams(grideItemParam);
			} else {
				img.setLayoutParams(grideBottomParam);
			}
			img.setTag(drawableIds[position]);
			if (position == 0) {
				img.setImageBitmap(bitmaps[0]);
			}
			// Views are kept by position so that later animation steps can set their bitmaps.
			imageView[position] = img;
			return img;
		}
	}

	/** 设置动画效果 逐帧显示图片 */
	class AnimRunnable implements Runnable {
		public int current = 1;

		public AnimRunnable(int current) {// 构造参数，循环到第几个图片
			this.current = current;
		}

		@Override
		public void run() {
			try {
				// Each step sets the next tile in spiral order to its bitmap and moves the shared
				// cursor forward.
				imageView[imgIndex[index]].setImageBitmap(bitmaps[imgIndex[index]]);
				index++;
				// Further steps are chained one interval apart until every entry of imgIndex has
				// been shown.
				if (index < imgIndex.length) {
					handler.postDelayed(new AnimRunnable(index), interval);
				} else {
					try {
						// After the last tile the thread pauses 500 ms before the end is marked
						// and reported.
						Thread.sleep(500);
						isAnimEnd = true;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(animation_end);
				}
			} catch (Exception e) {
				// Any failure ends the animation at once, so the splash can still move on once
				// setup is done.
				handler.sendEmptyMessage(animation_end);
			}
		}
	}
}
