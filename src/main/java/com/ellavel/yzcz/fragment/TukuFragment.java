/*
 * Shows picture albums in a list where each row holds size (two) albums side by side. Parsed and
 * favorite items arrive as flat Listitems, which PictorialOperate.packing groups into Pictorial
 * rows. getListItemview builds one cell per picture and wires each image to clickListener, which
 * opens the image detail screen with the rows unboxed back into a flat list. After each page,
 * update picks one of two handler messages from the unboxed picture count.
 */
package com.ellavel.yzcz.fragment;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.ListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TukuFragment extends ListFragment<Pictorial> {

	/**
	 * 一行多少个的标记
	 */
	public int size = 2;

	public static ListFragment<Pictorial> newInstance(String type, String partType) {
		TukuFragment tf = new TukuFragment();
		tf.initType(type, partType);
		return tf;
	}

	RelativeLayout.LayoutParams fra_param;
	LinearLayout.LayoutParams left_param, right_param, lin_param;
	AbsListView.LayoutParams list_param;

	@Override
	public void findView() {
		// mLength is set before super.findView runs; update compares a page's picture count with
		// mLength*size, which is 20 here.
		mLength = 10;
		super.findView();
		mListview.setDivider(null);
		// All sizes scale from a 480-pixel design: at width 720 a row is 364 high (720*243/480),
		// each cell is 360 wide, the image is 300x255 with a 9-pixel top margin, and the image
		// background is 312 wide.
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		int itemtotalheight = width * 243 / 480;
		list_param = new AbsListView.LayoutParams(width / size, itemtotalheight);

		int fra_param_w = width * 200 / 480;
		int fra_param_h = width * 170 / 480;
		int marginTop = width * 6 / 480;
		fra_param = new RelativeLayout.LayoutParams(fra_param_w, fra_param_h);
		fra_param.topMargin = marginTop;

		int lin_param_w = width * 208 / 480;
		lin_param = new LinearLayout.LayoutParams(lin_param_w, itemtotalheight);
		lin_param.gravity = Gravity.CENTER_HORIZONTAL;
		left_param = new LinearLayout.LayoutParams(width / size, itemtotalheight);
		left_param.topMargin = 15;
		left_param.bottomMargin = 9;
		left_param.gravity = Gravity.CENTER;
		right_param = new LinearLayout.LayoutParams(width / size, itemtotalheight);
		right_param.topMargin = 15;
		right_param.bottomMargin = 9;
		right_param.gravity = Gravity.CENTER;
	}

	@Override
	public void addListener() {
		super.addListener();
		// Row clicks are turned off, because each image in a row has its own click listener.
		mListview.setOnItemClickListener(null);
	}

	@Override
	public void resumeAction() {
		if (mlistAdapter != null) {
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
	public void update() {
		initfooter();
		mLoading.setVisibility(View.GONE);
		if (mData != null) {
			onupdate(mData);
			mListview.setTag(mOldtype);
			isloading = false;
			// On the first page the adapter is created, and 1002 is sent when fewer than
			// mLength*size pictures arrived, otherwise 1006. Later pages send a message only when
			// the page was short, choosing by comparing the row count with mFooter_limit.
			if (mlistAdapter == null) {
				mlistAdapter = new ListAdapter(mData.list, mParttype);
				mListview.setAdapter(mlistAdapter);
				List<Listitem> list = PictorialOperate.unboxing(mData.list);
				if (list.size() < mLength * size)
					mHandler.sendEmptyMessage(1002);
				else
					mHandler.sendEmptyMessage(1006);
			} else {
				mlistAdapter.addDatas(mData.list);
				List<Listitem> list = PictorialOperate.unboxing(mData.list);
				if (list.size() < mLength * size) {
					if (mData.list.size() < mFooter_limit)
						mHandler.sendEmptyMessage(1002);
					else
						mHandler.sendEmptyMessage(1006);
				}
			}
		}
	}

	@Override
	public View getListItemview(View itemView, Pictorial allPictorial, int position) {
		int count = allPictorial.piclist.size();
		hold h = null;
		// A recycled row is reused only if it had size cells and this row also has size pictures;
		// any other row, such as one with a single picture, gets a fresh LinearLayout with one
		// inflated cell per picture.
		if (itemView != null) {
			h = (hold) itemView.getTag();
		}
		if (h == null || h.views.length != size || count != size) {
			itemView = new LinearLayout(getActivity());
			h = new hold();
			h.views = new Viewitem[count];
			for (int i = 0; i < count; i++) {
				Viewitem vi = new Viewitem();
				View item = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_pic,
								null);
				item.findViewById(R.id.image_background).setLayoutParams(lin_param);
				vi.image = (ImageView) item.findViewById(R.id.image_icon);
				vi.image.setLayoutParams(fra_param);
				vi.text_title = (TextView) item.findViewById(R.id.image_text_title);
				vi.text = (TextView) item.findViewById(R.id.image_text);
				h.views[i] = vi;
				vi.text_title.setTag(Integer.valueOf(position));

				// The first cell uses left_param and the rest use right_param; both are width/size
				// wide and centred.
				if (i == 0) {
					((LinearLayout) itemView).addView(item, left_param);
				} else {
					((LinearLayout) itemView).addView(item, right_param);
				}
			}
			itemView.setTag(h);
		}
		for (int i = 0; i < count; i++) {
			Listitem p = allPictorial.piclist.get(i);
			Viewitem iv = h.views[i];
			iv.text_title.setText(p.title);
			iv.text.setText("共 " + p.other + " 张");

			// 判断是否被读过
			if (DBHelper
							.getDBHelper()
							.counts("readitem", "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(p.n_mark)) + " and read='true'") > 0
							&& !mOldtype.startsWith("FAV_TAG")) {
				// An album counts as read when readitem holds its n_mark with read='true'; in
				// favorites lists the title always keeps the unread colour.
				iv.text_title.setTextColor(getResources().getColor(R.color.list_read_y));
				iv.text.setTextColor(getResources().getColor(R.color.list_read_y));
			} else {
				iv.text_title.setTextColor(getResources().getColor(R.color.list_read_n));
				iv.text.setTextColor(getResources().getColor(R.color.list_read_y));
			}
			// The Listitem is stored under the R.id.image_icon key so clickListener can read it
			// back from the clicked view.
			iv.image.setTag(R.id.image_icon, allPictorial.piclist.get(i));
			iv.image.setOnClickListener(clickListener);
			ShareApplication.mImageWorker.loadImage(Urls.main + p.icon, iv.image);
		}
		return itemView;
	}

	@Override
	public void onupdate(Data data) {
		super.onupdate(data);
		if (mlistAdapter == null && mOldtype.startsWith("FAV_TAG")
						&& (data.list == null || data.list.size() <= 0)) {
			Utils.showToast("您还没有收藏图片哦");
		}
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
					String parttype) throws Exception {
		Data data = null;
		// Favorites come from DNDataSource with FAV_TAG removed from the type and are packed here.
		// Other types fetch the piclist endpoint through the base class.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
			if (data != null && data.list != null) {
				data.list = PictorialOperate.packing(data.list, size);
			}
		} else {
			data = super.getDataFromNet(Urls.main + "/api_v2.php?action=piclist", oldtype,
							page, count, isfirst, parttype);
		}
		return data;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		// The flat parsed items are packed into rows of size before they are returned.
		Data d = parsePicList(json);
		if (d != null && d.list != null) {
			d.list = PictorialOperate.packing(d.list, size);
		}

		return d;
	}

	private Data parsePicList(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code of 0 marks an error reply, and its msg becomes a DataException; replies without a
		// code go straight to parsing.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// When def is present, it sets loadmorestate.
		if (jsonobj.has("def")) {
			data.loadmorestate = jsonobj.getInt("def");
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.sa = mOldtype;
			o.nid = obj.getString("gid");
			o.title = obj.getString("title");
			// gid and title are required, while the rest share one try block. A missing icon makes
			// getString throw, which also skips des, count and adddate, but the entry is still
			// added.
			try {
				o.icon = obj.getString("icon");
				if (obj.has("des")) {
					o.des = obj.getString("des");
				}
				if (obj.has("count")) {
					o.other = obj.getString("count");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Listitem p = (Listitem) v.getTag(R.id.image_icon);
			Intent it = new Intent();
			it.setAction(getResources().getString(R.string.activity_image_detail));
			it.putExtra("item", p);
			// The image screen gets a flat list rebuilt from the adapter rows, and position is the
			// clicked item's index in that list.
			ArrayList<Listitem> list = (ArrayList<Listitem>) PictorialOperate
							.unboxing(mlistAdapter.datas);
			it.putExtra("items", list);
			it.putExtra("position", list.indexOf(p));
			startActivity(it);
		}
	};

	/**
	 * Row holder stored as the row view's tag; views.length is the cell count checked before a row
	 * is reused.
	 */
	static class hold {
		public Viewitem[] views;
	}

	static class Viewitem {
		ImageView image;
		TextView text_title, text;
	}
}
