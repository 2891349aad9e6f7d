/*
 * Shows activity entries as swipeable pages in a ViewPager, one page per item, with any home ads
 * placed in front. getDataFromNet loads the ads, then fetches and parses the activity list, caches
 * the raw JSON in the listinfo table and prepends the ads. Results reach the UI as messages to the
 * handler created in addListener: 1001 draws the pages, 1011 forces a rebuild, and 1004 and 1007
 * show toasts. update builds an adapter only when none exists, so clearing pagerAdapter is the
 * only way to get new pages. HuodongPagerAdapter builds each page view and its dot indicator
 * lazily and caches it by position.
 */
package com.ellavel.yzcz.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment_huodong extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * viewpager的照片
	 */
	public ViewPager mViewPager;
	/**
	 * Null until update() creates it, and while it is non-null update() leaves the pager
	 * untouched.
	 */
	public HuodongPagerAdapter pagerAdapter;
	public LinearLayout mContainers;
	/**
	 * 当图片没有数据的时候显示的TIP
	 */
	public int nodata_tip = R.string.no_data;
	/**
	 * 页面loading时的view
	 */
	public View mLoading;

	/**
	 * 页面的主布局
	 */
	public View mMain_layout;

	/**
	 * 底部栏的主布局
	 */
	public View mList_footer;
	/**
	 * 底部的文字布局
	 */
	public TextView footer_text;
	/**
	 * 底部刷新的动画状态
	 */
	public ProgressBar footer_pb;
	public FrameLayout.LayoutParams mHead_Layout;
	public LinearLayout.LayoutParams mIcon_Layout;
	/**
	 * 广告总个数
	 */
	public int adcount = 0;
	/**
	 * Page shown first whenever update() attaches a new adapter; onPageSelected does not change
	 * it.
	 */
	public int index = 0;

	public static BaseFragment<Listitem> newInstance(String url, String type) {
		ListFragment_huodong tf = new ListFragment_huodong();
		tf.initType(url, type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		super.onCreateView(inflater, vgroup, savedInstanceState);
		// Only the first call inflates and wires the layout, and later calls reuse the same
		// mMain_layout.
		if (mMain_layout == null) {
			mContainers = new LinearLayout(mContext);
			mMain_layout = inflater.inflate(R.layout.list_huodong, null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		} else {
			// Emptying the old container detaches mMain_layout from it, which must happen before
			// the view can be added to the new container, since a view has only one parent.
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
		}
		return mContainers;
	}

	public void initListFragment(LayoutInflater inflater) {
		// findView runs first because the handler and the page adapter use the views and layout
		// params it creates.
		findView();
		addListener();
		initData();
	}

	public void findView() {
		mViewPager = (ViewPager) mMain_layout.findViewById(R.id.view_pager);
		mLoading = mMain_layout.findViewById(R.id.loading);
		// Screen width comes from a stored preference, and if it is 0 every size and margin below
		// is 0.
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		// Sizes scale from a 480-wide design: on a 720-wide screen w = h = 382*720/480 = 573, a
		// square frame about 80% of the width. Multiplying before dividing keeps integer
		// precision.
		int w = (382 * width) / 480;
		int h = (382 * width) / 480;
		imgParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// With width 720, the left and top margins are 16*720/480 = 24 and the right and bottom
		// margins are 5*720/480 = 7, since integer division drops the half.
		int maginLeft = (width * 16) / 480;
		int maginRight = (width * 5) / 480;
		imgParam.setMargins(maginLeft, maginLeft, maginRight, maginRight);
		frameParam = new LinearLayout.LayoutParams(w, h);
		frameParam.gravity = Gravity.CENTER_HORIZONTAL;
	}

	/**
	 * Both are built in findView and applied to every page view, so findView must run before the
	 * adapter creates any page.
	 */
	private LinearLayout.LayoutParams frameParam;
	private FrameLayout.LayoutParams imgParam;

	public void addListener() {
		// Created during onCreateView, so the handler is bound to the main thread's looper and may
		// touch views directly.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message, including unknown codes, hides the loading view first.
				mLoading.setVisibility(View.GONE);
				switch (msg.what) {
				// Falls through to 1001. Clearing pagerAdapter is what lets update() build a new adapter,
				// since update() does nothing while one exists.
				case 1011:
					pagerAdapter = null;
					// 重建适配器后刷新
				case 1001:
					update();
					break;
				case 1004:
					// With no network, the generic network error toast is shown even if the
					// message carries text.
					if (!Utils.isNetworkAvailable(mContext)) {
						Utils.showToast(R.string.network_error);
					} else if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.network_error);
					}
					break;
				case 1007:
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(nodata_tip);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void update() {
		// Does nothing until data exists or while an adapter is attached, so repeated 1001
		// messages keep the current pages and position.
		if (mData != null && pagerAdapter == null) {
			pagerAdapter = new HuodongPagerAdapter(mData.list);
			mViewPager.setAdapter(pagerAdapter);
			mViewPager.setCurrentItem(index);
			// Only the neighbours of the current page stay attached, and pages further away pass
			// through destroyItem.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setOnPageChangeListener(this);
		}
	}

	@Override
	public View getListHeadview(Object item) {
		return null;
	}

	@Override
	public View getListItemview(View view, Object item, int position) {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		ArrayList<Listitem> ads = ClientShowAd.addHomeAd();
		// The url, page and count arguments are not used here, and the request carries an empty
		// parameter list.
		String json = DNDataSource.list_FromNET(Urls.main + "/actionlist.php?", new ArrayList());
		Data data = parseJson(json);
		// Only a non-empty result is cached. On the first load, rows of this list type are removed
		// from listinfo, then the raw JSON is stored under oldtype plus page, so type "X" at page
		// 0 gives key "X0".
		if (data != null && data.list != null && data.list.size() > 0) {
			if (isfirst)
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
			DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
		}
		// Ads are added after caching, so the stored JSON holds activities only. With 2 ads and 5
		// activities the pager has 7 pages, and pages 0 and 1 are the ads in their original order.
		if (ads != null && ads.size() > 0) {
			adcount = ads.size();
			data.list.addAll(0, ads);
		}
		return data;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// Only a code of 0 raises a DataException carrying the server's msg. Any other code, or no
		// code at all, parses normally.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// A missing "list" key throws.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.title = obj.getString("title");
			// title is required, and a missing one aborts the whole parse. The other fields are
			// best effort.
			try {
				// The fields map to Listitem slots this way: addr goes to des, expired_time to
				// other, and url to other1. The first field that fails skips the rest of the
				// fields for that entry.
				if (obj.has("icon")) {
					o.icon = obj.getString("icon");
				}
				if (obj.has("name")) {
					o.author = obj.getString("name");
				}
				if (obj.has("addr")) {
					o.des = obj.getString("addr");
				}
				if (obj.has("post_time")) {
					o.u_date = obj.getString("post_time");
				}
				if (obj.has("expired_time")) {
					o.other = obj.getString("expired_time");
				}
				if (obj.has("url")) {
					o.other1 = obj.getString("url");
				}
			} catch (Exception e) {

			}

			// The entry is added even if some optional fields were skipped.
			data.list.add(o);
		}
		return data;
	}

	public class HuodongPagerAdapter extends PagerAdapter {

		// 页面的数据集合
		private List<Listitem> datas;
		// 存放view的
		public Map<Integer, View> mListViews = new HashMap<Integer, View>();

		/**
		 * Holds the given list itself rather than a copy.
		 */
		public HuodongPagerAdapter(List<Listitem> datas) {
			super();
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by their view, because instantiateItem returns the view itself
			// as the page key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page view is built once and cached by position, and later calls add the cached
			// view to the pager again.
			if (!mListViews.containsKey(position)) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_huodong, null);
				view.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));

				// 数据项
				Listitem item = datas.get(position);
				FrameLayout huodong = (FrameLayout) view.findViewById(R.id.huodong_image);
				huodong.setLayoutParams(frameParam);
				TextView title = (TextView) view.findViewById(R.id.listitem_huodong_title);
				TextView end_date = (TextView) view.findViewById(R.id.listitem_huodong_enddate);
				TextView creator = (TextView) view.findViewById(R.id.listitem_huodong_creator);
				TextView place = (TextView) view.findViewById(R.id.listitem_huodong_place);
				TextView adddate = (TextView) view.findViewById(R.id.listitem_huodong_adddate);
				ImageView image = (ImageView) view.findViewById(R.id.listitem_huodong_icon);
				title.setText(item.title);
				end_date.setText(item.other);
				creator.setText(item.author);
				place.setText(item.des);
				adddate.setText(item.u_date);
				image.setLayoutParams(imgParam);
				String icon = item.icon;
				//异步请求图片
				if (icon != null && icon.trim().length() > 1) {
					if ("true".equals(item.isad)) {
						ShareApplication.mImageWorker.loadImage( ClientShowAd.ad_main+ icon, image);
					} else {
						ShareApplication.mImageWorker.loadImage( Urls.main + icon, image);
					}
				}

				// 小圆点
				LinearLayout yuandian = (LinearLayout) view.findViewById(R.id.yuandian);
				// Each page carries its own row of dots, one per item, with this page's dot
				// highlighted. With 4 items, page 2 shows normal, normal, highlighted, normal.
				// Cached pages keep the dot count from when they were built.
				ImageView[] load = new ImageView[datas.size()];
				for (int i = 0; i < datas.size(); i++) {
					load[i] = new ImageView(mContext);
					load[i].setImageResource(R.drawable.load_n);
					load[i].setPadding(7, 0, 0, 0);
					yuandian.addView(load[i]);
				}
				load[position].setImageResource(R.drawable.load_h);
				view.invalidate();
				mListViews.put(position, view);
				((ViewPager) container).addView(view);
				return mListViews.get(position);
			} else {
				((ViewPager) container).addView(mListViews.get(position));
				return mListViews.get(position);
			}
		}

		/**
		 * The view is removed from the pager but stays in mListViews, so coming back to that page
		 * re-adds the same view with its loaded image.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Selection is not tracked, so index keeps the value update() last used.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
	}
}
