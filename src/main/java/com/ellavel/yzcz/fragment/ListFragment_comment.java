/*
 * Shows a paged list of comments for the item whose id is mOldtype, built on the ListFragment base
 * class. getDataFromNet asks the commentlist API for count*size comments, parseJson turns each
 * JSON entry into a Listitem and packs them into Pictorial rows with PictorialOperate.packing, and
 * update gives the rows to the base list adapter and posts 1002 or 1006 to remove or add the
 * load-more footer. getListItemview lays out each row as a horizontal strip of comment cells sized
 * in findView from the screen width. Each loaded page is also reported to the OnReflashTotal
 * callback.
 */
package com.ellavel.yzcz.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表界面
 */
public class ListFragment_comment extends ListFragment<Pictorial> {
	private TextView text_no_data;

	RelativeLayout.LayoutParams avatar_param; // 图片大小
	LinearLayout.LayoutParams fra_param;
	LinearLayout.LayoutParams comment_param;
	LinearLayout.LayoutParams item_param;
	/**
	 * Must be assigned before any data arrives, because onupdate calls it without a null check.
	 */
	public OnReflashTotal onreflash;
	/**
	 * Comments per row; set in the instance initializer so it is already 3 when findView,
	 * getDataFromNet and parseJson use it.
	 */
	public int size;

	{
		size = 3;
	}

	public static ListFragment_comment newInstance(String oldtype,
			String parttype) {
		ListFragment_comment tf = new ListFragment_comment();
		tf.initType(oldtype, parttype);
		return tf;
	}

	/**
	 * 初始化 显示相关部件
	 */
	@Override
	public void findView() {
		// These are assigned before super.findView runs so they are already in place during the
		// base setup.
		isShowAD = false;
		mLength = 6;
		super.findView();
		text_no_data = (TextView) mMain_layout
				.findViewById(R.id.text_no_data);
		text_no_data.setText("还没有评论，快去写评论吧！");
		mListview.setDivider(null); // 设置无分割线
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);

		// At screen width 480 the cell is 154x154 with left and right margins of 12, top 15 and
		// bottom 10; other widths scale linearly.
		int itemtotalheight = (width * 154 / 480);

		int itemWidth = width * 154 / 480;
		int mLeft = width * 12 / 480;
		int mTop = width * 15 / 480;
		int mBottom = width * 10 / 480;
		fra_param = new LinearLayout.LayoutParams(itemWidth, itemtotalheight); // 设置评论插槽的高度
																				// 由总体项目的大小决定的
		fra_param.gravity = Gravity.CENTER_HORIZONTAL;
		fra_param.setMargins(mLeft, mTop, mLeft, mBottom); // 设置评论items间的距离

		// Each cell gets an equal share of the width, 160 at width 480 with size 3, plus fixed top
		// and bottom margins.
		item_param = new LinearLayout.LayoutParams((width / size),
				itemtotalheight);
		item_param.topMargin = 18;
		item_param.bottomMargin = 6;
		item_param.gravity = Gravity.CENTER;

		int avatar_param_w = width * 26 / 480;
		avatar_param = new RelativeLayout.LayoutParams(avatar_param_w,
				avatar_param_w); // 设置头像的大小

		// The comment text fills what is left after avatar, margins and 3 pixels: at width 480
		// that is 154-26-15-10-3 = 100.
		int comment_param_h = itemtotalheight - avatar_param_w - mTop
				- mBottom - 3;
		comment_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, comment_param_h); // 设置评论的大小

	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// The no-data text is hidden before loading starts, so a previous empty state does not
		// stay visible.
		text_no_data.setVisibility(View.GONE);
		super.initData();
	}

	@Override
	public void addListener() {

		super.addListener();
		// The base row click and loading click are removed; taps are handled per comment text
		// through clickListener instead.
		mListview.setOnItemClickListener(null); // 去除ListFragment 的 OnItemclicklinner
		mLoading.setOnClickListener(null); // 去除ListFragment Loading 的 OnClickListener
		// Replaces the base handler; every message first hides the loading view and the no-data
		// text, then its own case decides what to show.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mLoading.setVisibility(View.GONE);
				text_no_data.setVisibility(View.GONE);
				switch (msg.what) {
				case 1001: // 跟新数据
				case 1011: // 清空后重新加载
					// 1011 shares the 1001 path but first empties the adapter's data, so the new
					// page replaces the list instead of being appended to it.
					if (msg.what == 1011) {
						if (mlistAdapter != null && mlistAdapter.datas != null)
							mlistAdapter.datas.clear();
					}
					update();
					break;
				case 1002: // 列表无更多数据
					// The footer-count checks keep the footer from being removed or added twice.
					if (mListview != null && mList_footer != null
							&& mListview.getFooterViewsCount() > 0) {
						mListview.removeFooterView(mList_footer);
					}
					initfooter();
					break;
				case 1006: // 列表有更多数据
					if (mListview != null && mList_footer != null
							&& mListview.getFooterViewsCount() == 0) {
						mListview.addFooterView(mList_footer);
					}
					break;
				case 1004: // 网络错误,记载列表失败
					initfooter(); // 加载失败显示
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.network_error);
					}
					break;
				case 1007: // 列表中无数据
					initfooter();
					// With comments already shown, an empty page only shows a toast; with none,
					// the no-data text is shown.
					if (mlistAdapter != null && mlistAdapter.datas != null
							&& mlistAdapter.datas.size() > 0) {
						if (msg.obj != null) {
							Utils.showToast(msg.obj.toString());
						} else {
							Utils.showToast(nodata_tip);
						}
					} else {
						text_no_data.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}

	@Override
	public void onDataError(Exception e) {
		e.printStackTrace();
		Message msg = new Message();
		if (e instanceof JSONException) {
			msg.what = 1007;
			msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		} else {
			msg.what = 1004;
			msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void update() {
		initfooter(); // 初始化加载更多 按钮
		mLoading.setVisibility(View.GONE); // 关闭加载
		if (mData != null) {
			onupdate(mData);
			// The list is tagged with the id whose comments it now shows.
			mListview.setTag(mOldtype);
			isloading = false;
			if (mlistAdapter == null) {
				mlistAdapter = new BaseFragment.ListAdapter(mData.list, mParttype);
				mListview.setAdapter(mlistAdapter);
				// unboxing flattens the rows back into single comments. A full first page has
				// mLength*size comments, 6*3 = 18, so fewer than 18 means there are no more pages
				// and the footer is removed.
				List<Listitem> list = PictorialOperate.unboxing(mData.list);
				if (list.size() < mLength * size) {
					mHandler.sendEmptyMessage(1002);
				} else {
					mHandler.sendEmptyMessage(1006);
				}
			} else {
				mlistAdapter.addDatas(mData.list);
				List<Listitem> list = PictorialOperate.unboxing(mData.list);
				if (list.size() < mLength * size) {
					// Only a short later page triggers a footer decision, which compares the
					// number of rows in the page with mFooter_limit; after a full page no message
					// is sent and the footer stays.
					if (mData.list.size() < mFooter_limit) {
						mHandler.sendEmptyMessage(1002); // 不显示底部的刷新按钮
					} else {
						mHandler.sendEmptyMessage(1006);
					}

				}
			}
		}
	}

	// 控件渲染
	@Override
	public View getListItemview(View itemView, Pictorial allPictorial,
			int position) {
		View convertView = itemView;
		int count = allPictorial.piclist.size();
		hold h = null;
		if (convertView != null) {
			h = (hold) convertView.getTag();
		}
		// A row is rebuilt when there is no holder, when the holder has a different cell count, or
		// when this row is short. So a final row of 2 comments always gets a fresh strip, and a
		// full row never reuses a short row's holder.
		if (h == null || h.vs.length != size || count != size) {
			convertView = new LinearLayout(getActivity());
			h = new hold();

			View item;
			h.vs = new Viewitem[count];
			for (int i = 0; i < count; i++) {
				Viewitem vi = new Viewitem();
				item = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_comment, null);
				// 控制评论背景

				item.findViewById(R.id.item_comment_background)
						.setLayoutParams(fra_param);

				vi.text_title = (TextView) item
						.findViewById(R.id.article_comment_text);
				vi.text_title.setLayoutParams(comment_param); // 控制评论文字大小

				vi.image = (ImageView) item
						.findViewById(R.id.article_comment_user_icon);
				vi.img_frame = (ImageView) item
						.findViewById(R.id.article_comment_user_frame);

				vi.image.setLayoutParams(avatar_param);
				vi.img_frame.setLayoutParams(avatar_param);

				vi.text_name = (TextView) item
						.findViewById(R.id.article_comment_user_name);

				h.vs[i] = vi;
				// The avatar is tagged with the row position.
				vi.image.setTag(Integer.valueOf(position));
				vi.text_title.setTag(allPictorial.piclist.get(i));
				((LinearLayout) convertView).addView(item, item_param);
				vi.text_title.setOnClickListener(clickListener);
			}
			convertView.setTag(h);
		}

		Listitem p;
		String icon;
		for (int i = 0; i < count; i++) {
			p = allPictorial.piclist.get(i);
			Viewitem vi = h.vs[i];
			vi.text_title.setText(p.des);
			vi.text_name.setText("@" + p.title);
			// The keyed tag is refreshed on every bind, so a reused cell opens the comment it
			// currently shows; clickListener reads this key.
			vi.text_title.setTag(R.id.article_comment_text,
					allPictorial.piclist.get(i));
			icon = p.icon;
			if (icon != null && icon.length() > 1) {
				// Relative avatar paths get Urls.main prepended; paths starting with http are used
				// as they are.
				if (!icon.startsWith("http")) {
					icon = Urls.main + icon;
				}
				ShareApplication.mImageWorker.loadImage(icon, vi.image);
			} else {
				// Any pending load is cancelled so a reused cell does not later receive the
				// previous comment's avatar.
				ImageWorker.cancelWork(vi.image);
				vi.image.setImageDrawable(null);
			}
		}
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the comment user list with the tapped comment and the id of the item being
			// commented on.
			Listitem p = (Listitem) v.getTag(R.id.article_comment_text);

			Intent it = new Intent();
			it.setAction(mContext.getResources().getString(
					R.string.activity_article_comment_user_list));
			it.putExtra("content", p);
			it.putExtra("id", mOldtype);
			startActivity(it);
		}

	};

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String partType) throws Exception {
		// With page 2, count 6 and size 3 the request asks for offset 36 and count 18, so offsets
		// count single comments, not rows.
		String strs = JsonDao.getInfo(Urls.main
				+ "/api_v2.php?action=commentlist" + "&id=" + mOldtype
				+ "&offset=" + (page * count * size)// 列表读取数目为count * size
				+ "&count=" + (count * size));
		return parseJson(strs);
	}

	/*
	 * 重写数据解析方式
	 * 
	 * @see com.ellavel.basefragment.BaseFragment#parseJson(java.lang.String)
	 */
	@Override
	public Data parseJson(String strs) throws Exception {
		Data d = new Data();
		JSONObject jsonobj = new JSONObject(strs);
		// def is optional; list, and name, content and adddate in each entry, are required, and a
		// missing one throws JSONException.
		if (jsonobj.has("def")) {
			d.loadmorestate = jsonobj.getInt("def");
		}
		JSONArray json = jsonobj.getJSONArray("list");
		JSONObject obj; // 每一个item
		ArrayList<Listitem> al = new ArrayList<Listitem>();// 初始化 所要显示的信息
		int count = json.length();
		for (int i = 0; i < count; i++) {
			obj = json.getJSONObject(i);
			Listitem o = new Listitem();
			if (obj.has("uid")) {
				o.nid = obj.getString("uid");
			}
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.u_date = obj.getString("adddate");
			if (obj.has("avartar")) {
				o.icon = obj.getString("avartar");
			}
			al.add(o);
		}
		// d.list stays null when the response has no comments.
		if (al != null && al.size() > 0) {
			d.list = (ArrayList<Pictorial>) PictorialOperate.packing(al, size);
		}

		// date holds the number of parsed comments as text, such as "0" for an empty page.
		d.date = al.size() + "";
		return d;
	}

	@Override
	public void onupdate(Data data) {
		// The callback is told about every page before the base class handles it.
		onreflash.onReflash(data);
		super.onupdate(data);
	}

	public static interface OnReflashTotal {
		public void onReflash(Data data);
	}

	/**
	 * Per-row holder whose cell count is checked against size before the row is reused.
	 */
	static class hold {
		public Viewitem[] vs;
	}

	static class Viewitem {
		ImageView image;
		TextView text_title, text_name;
		ImageView img_frame;
	}
}
