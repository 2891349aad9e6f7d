/*
 * Shows an article list whose first row can be either a single head item or a swipeable gallery of
 * head items, and opens the article screen with the whole sequence when a row or gallery image is
 * tapped. fillHead reads the parsed Data: it records headList and puts one head row at index 0 of
 * mData.list, and that row is rendered by one of the getListHeadview variants. In the gallery
 * variant, selecting an image schedules changeIndex on myHandler after 700 ms; changeIndex updates
 * the caption and the dot row. headindx remembers the shown image across header rebuilds.
 * Favorites lists, whose type starts with FAV_TAG, use a plainer row layout and support long-press
 * delete.
 */
package com.ellavel.yzcz.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyJsonDao;
import com.ellavel.yzcz.view.HomeGallery;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SinglerListFragment extends ListFragment<Listitem> {
	Gallery.LayoutParams headparam;
	HomeGallery list_head_image;
	TextView Gallery_text, Gallery_text_des;
	LinearLayout Gallery_yuandian;
	ImageView[] imageViews;
	RelativeLayout.LayoutParams icon_Layout;
	GalleryAdapter gallery_adapter;
	View headview;

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment tf = new SinglerListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		mListview.setDivider(null);
		// Sizes scale from a 480-pixel-wide design using the stored screen width: the head is
		// w*270/480 high, so 270 at w=480 and 405 at w=720.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		int h = w * 270 / 480;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						h);
		headparam = new Gallery.LayoutParams(w, h);
		// Row icons scale the same way, 108x82 at width 480 and 162x123 at width 720, with a
		// 10-pixel right margin; every row's icon shares this one params object.
		int icon_w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 108 / 480;
		int icon_h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 82 / 480;
		icon_Layout = new RelativeLayout.LayoutParams(icon_w, icon_h);
		icon_Layout.setMargins(0, 0, 10, 0);

	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// Recycled views are reused as they are; the same mOldtype test picks both the layout here
		// and the binding branch below, so the ids looked up match the inflated layout.
		if (view == null) {
			if (mOldtype.startsWith("FAV_TAG")) {
				view = LayoutInflater.from(mContext).inflate(
								R.layout.listitem_search, null);
			} else {
				view = LayoutInflater.from(mContext).inflate(
								R.layout.listitem_singlerlist, null);
			}
		}
		if (mOldtype.startsWith("FAV_TAG")) {
			TextView title = (TextView) view
							.findViewById(R.id.item_search_title);
			TextView date = (TextView) view.findViewById(R.id.item_search_date);

			title.setTextColor(getResources().getColor(R.color.list_read_n));
			title.setText(item.title);
			date.setText(item.u_date);
		} else {
			view.findViewById(R.id.listitem_divide_line).setVisibility(
							View.VISIBLE);
			TextView title = (TextView) view.findViewById(R.id.listitem_title);
			TextView date = (TextView) view.findViewById(R.id.listitem_date);
			TextView des = (TextView) view.findViewById(R.id.listitem_des);

			// 判断是否被读过
			if (DBHelper
							.getDBHelper()
							.counts("readitem", "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark)) + " and read='true'") > 0
							&& !mOldtype.startsWith("FAV_TAG")) {
				// A row is dimmed with list_read_y when the readitem table has an entry for this
				// n_mark with read='true'; n_mark goes through sqlEscapeString because the where
				// clause is built by string concatenation.
				title.setTextColor(getResources().getColor(R.color.list_read_y));
			} else {
				title.setTextColor(getResources().getColor(R.color.list_read_n));
			}

			title.setText(item.title);
			date.setText(item.u_date);
			des.setText(item.des);

			ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
			icon.setLayoutParams(icon_Layout);

			// Icon strings of ten characters or fewer, including empty ones, count as absent and
			// hide the icon; otherwise the image loads from Urls.main plus the icon path.
			if (item.icon != null && item.icon.length() > 10) {
				icon.setVisibility(View.VISIBLE);
				ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, icon);
			} else {
				icon.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// Builds the list handed to the article screen: the adapter rows, with row 0 (the gallery
		// placeholder or the single head) replaced by every head item, so heads and rows page as
		// one sequence.
		List<Listitem> allList = new ArrayList<Listitem>();
		int headsize = 1;
		// While the adapter is empty nothing is started, but the click is still reported as
		// handled.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0) {
			allList.addAll(mlistAdapter.datas);
			if (headList != null && headList.size() > 0) {
				allList.remove(0);
				allList.addAll(0, headList);
				headsize = headList.size();
			}
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(R.string.activity_article));
			intent.putExtra("item", item);
			intent.putExtra("items", (Serializable) allList);
			// Maps the tapped position to an allList index: subtracting header views gives adapter
			// index k, then k-1+headsize. With three gallery heads and no header views, adapter
			// row 2 maps to 2-1+3 = 4, since heads fill 0..2 and rows start at 3; with no heads,
			// headsize stays 1 and k maps to k.
			intent.putExtra("position", position - mListview.getHeaderViewsCount() + headsize - 1);
			startActivity(intent);

		}
		return true;
	}

	@Override
	public void addListener() {
		super.addListener();
		// Long-press delete exists only in favorites lists.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
												AdapterView<?> parent, View view,
												final int position, long id) {
									final Listitem li = (Listitem) parent
													.getItemAtPosition(position);
									new AlertDialog.Builder(getActivity())
													.setMessage("您确认要删除本条记录吗？")
													.setPositiveButton(
																	"确定",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void
																						onClick(DialogInterface dialog,
																										int which) {
																			// The long-pressed position counts header views, so
																			// they are subtracted to reach the adapter index;
																			// the row leaves the screen first, then the
																			// listitemfa table by nid with show_type 0.
																			mlistAdapter.datas
																							.remove(position
																											- mListview.getHeaderViewsCount());
																			mlistAdapter
																							.notifyDataSetChanged();
																			DBHelper.getDBHelper().delete("listitemfa",
																							"nid=? and show_type=?",
																							new String[] { li.nid, "0" });
																		}
																	})
													.setNegativeButton(
																	"取消",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void
																						onClick(DialogInterface dialog,
																										int which) {

																		}
																	}).show();
									// The long press is consumed, so the release opens no article.
									return true;
								}
							});
		}
	}

	@Override
	public void onupdate(Data data) {
		super.onupdate(data);
		// The toast fires only on the first load (no adapter yet) of a favorites list that came
		// back empty; later empty pages stay silent.
		if (mlistAdapter == null && mOldtype.startsWith("FAV_TAG")
						&& (data.list == null || data.list.size() <= 0)) {
			Utils.showToast("您还没有收藏文章哦");
		}
	}

	@Override
	public void resumeAction() {
		if (mlistAdapter != null) {
			// When a fragment tagged parg5 exists, only a favorites part type reloads its data;
			// otherwise the adapter is just redrawn, which re-runs getListItemview and so picks up
			// read state changed elsewhere.
			if (getFragmentManager().findFragmentByTag("parg" + 5) != null) {
				if (mParttype.startsWith("FAV_TAG")) {
					initData();
				}
			} else {
				mlistAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// The header view is inflated once and kept, but its adapter and dots are rebuilt on every
		// call because headList may have changed.
		if (headview == null) {
			headview = LayoutInflater.from(getActivity()).inflate(R.layout.listhead, null);
		}
		list_head_image = (HomeGallery) headview.findViewById(R.id.gallery);
		Gallery_text = (TextView) headview.findViewById(R.id.head_title);
		Gallery_text_des = (TextView) headview.findViewById(R.id.head_des_text);
		// 存放滚动图片上小圆点
		Gallery_yuandian = (LinearLayout) headview.findViewById(R.id.yuandian);
		list_head_image.setLayoutParams(mHead_Layout);
		// 设置未加载时默认背景
		list_head_image.setBackgroundResource(R.drawable.listhead_icon_default);

		// The gallery adapter holds headList itself rather than a copy, so its addDatas and
		// deletedatas change headList too.
		gallery_adapter = new GalleryAdapter(headList);

		list_head_image.setAdapter(gallery_adapter);
		// 初始化小圆点数
		imageViews = new ImageView[headList.size()];
		// 需要先清空它
		Gallery_yuandian.removeAllViews();
		// 向其中按顺序添加数据
		for (int i = 0; i < headList.size(); i++) {
			imageViews[i] = new ImageView(mContext);
			imageViews[i].setPadding(7, 0, 7, 0);
			imageViews[i].setImageResource(R.drawable.load_n);
			Gallery_yuandian.addView(imageViews[i]);
		}
		// A lone head image shows no dot.
		if (headList.size() == 1) {
			imageViews[0].setVisibility(View.GONE);
		}

		list_head_image
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
								// Each gallery view carries its Listitem as its tag, set in
								// GalleryAdapter.getView.
								Listitem item = (Listitem) view.getTag();
								List<Listitem> allList = new ArrayList<Listitem>();
								if (mlistAdapter != null
												&& mlistAdapter.datas.size() > 0) {
									allList.addAll(mlistAdapter.datas);
									if (headList != null && headList.size() > 0) {
										allList.remove(0);
										allList.addAll(0, headList);
									}
									Intent intent = new Intent();
									intent.setAction(mContext.getResources()
													.getString(R.string.activity_article));
									intent.putExtra("item", item);
									intent.putExtra("items", (Serializable) allList);
									// The gallery position is used unchanged because the heads sit
									// at the front of allList.
									intent.putExtra("position", position);
									startActivity(intent);

								}

							}
						});
		
		list_head_image
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
											View view, int position, long id) {
								// Selection only records the index; the caption and dots wait for
								// the delayed run, so a fast swipe does not redraw every image
								// passed on the way.
								currentIndex = position;
								scheduleChangeIndex(mChangeIndexRunner);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
		// A refreshed head list can be shorter than the index shown before.
		changeIndex(headindx < headList.size() ? headindx : 0);
		return headview;
	}

	int headindx = 0;
	public int currentIndex;

	/**
	 * Debounces by cancelling any pending run and posting it again 700 ms later, so only the last
	 * selection in that window reaches changeIndex. The Thread is only posted to myHandler as a
	 * Runnable, so run executes on the handler's looper thread and the Thread is not started here.
	 */
	public void scheduleChangeIndex(Thread thred) {
		myHandler.removeCallbacks(thred);
		myHandler.postDelayed(thred, 700);
	}

	Thread mChangeIndexRunner = new Thread(new Runnable() {
		@Override
		public void run() {
			changeIndex(currentIndex);
		}
	});

	Handler myHandler = new Handler() {

	};

	/**
	 * Stores the index in headindx, selects that gallery image, builds the caption and lights only
	 * the matching dot. Either caption part is left out when empty; with both present it reads 来源：
	 * X    作者： Y.
	 */
	public void changeIndex(int index) {
		headindx = index;
		list_head_image.setSelection(index);
		Listitem item = headList.get(index);
		Gallery_text.setText(item.title);
		String des = "";
		if (item.other != null && item.other.length() > 0) {
			des = "来源： " + item.other + "    ";
		}
		if (item.author != null && item.author.length() > 0) {
			des += "作者： " + item.author;
		}
		Gallery_text_des.setText(des);

		for (int i = 0; i < headList.size(); i++) {
			imageViews[i].setImageResource(R.drawable.load_n);
			if (i == index) {
				imageViews[i].setImageResource(R.drawable.load_white);
			}
		}

		gallery_adapter.notifyDataSetChanged();
	}

	/**
	 * Single-head variant: an image across the head area with the title and the same source/author
	 * caption; headview is inflated on the first call and then reused.
	 */
	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead_item, null);
		}
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		TextView tv_des = (TextView) headview.findViewById(R.id.head_des_text);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		String des = "";
		if (item.other != null && item.other.length() > 0) {
			des = "来源： " + item.other + "    ";
		}
		if (item.author != null && item.author.length() > 0) {
			des += "作者： " + item.author;
		}
		tv_des.setText(des);
		return headview;
	}

	ArrayList<Listitem> headList = null;

	/**
	 * 处理头数据 在列表中头只有一个元素
	 */
	@Override
	public void fillHead() {
		// headtype -1 means there is no head and clears headList. Type 0 puts the single head
		// object itself at list row 0. Any other type takes obj as a list of gallery items and
		// puts an empty Listitem flagged ishead at row 0 as the gallery's placeholder.
		if (mData.headtype != -1) {
			mHeadType = mData.headtype;
			headList = new ArrayList<Listitem>();
			if (mData.headtype == 0) {
				Listitem head = (Listitem) mData.obj;
				head.ishead = "true";
				mData.list.add(0, head);
				headList.add(head);
			} else {
				headobj = mData.obj;

				Listitem head = new Listitem();
				head.ishead = "true";
				mData.list.add(0, head);

				headList.addAll((List<Listitem>) headobj);
			}
		} else {
			headList = null;
		}

	}

	@Override
	public Data parseJson(String json) throws Exception {
		return MyJsonDao.parseJson(json, mOldtype);

	}

	/**
	 * Adapter over the head items for the gallery; each item's id is its position.
	 */
	public class GalleryAdapter extends BaseAdapter {
		boolean hashead;
		View head = null;
		public List<Listitem> datas;
		public final static String IMAGE_CACHE_DIR = "images";

		public GalleryAdapter(List list) {
			this.datas = list;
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
			Listitem li = datas.get(position);
			if (v == null) {
				v = new ImageView(mContext);
				v.setLayoutParams(headparam);
			}
			String icon = li.icon;
			// An icon of one character or less after trimming is skipped, so a recycled view keeps
			// whatever image it showed before.
			if (icon != null && icon.trim().length() > 1) {
				// 加载网络图片
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, ((ImageView) v));
			}
			v.setTag(li);

			return v;
		}

		public void setHead(View v, boolean hashead) {
			this.head = v;
			this.hashead = hashead;
		}

		public void addDatas(List list) {
			if (datas != null) {
				datas.addAll(list);
			}
			this.notifyDataSetChanged();
		}

		public void deletedatas() {
			if (datas != null) {
				datas.clear();
			}
			this.notifyDataSetChanged();
		}

	}
}
