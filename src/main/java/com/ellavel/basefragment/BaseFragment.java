package com.ellavel.basefragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ellavel.ad.AdAdapter;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.AdType;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.utils.MyJsonDao;

import java.util.List;

import org.json.JSONException;

/**
 * 列表数据层：类型、取数据（缓存 / 收藏 / 网络）、解析、列表适配器。
 * 这里不碰任何 view（ListFragment_huodong 直接继承本类，并自己声明 view 字段）。
 *
 * mHandler 的消息：
 * 1001 一页数据好了（追加）; 1011 新的第一页（清空后重新加载）; 1002 没有更多;
 * 1006 还有更多; 1004 网络或服务器错误（obj 为消息）; 1007 没有数据（obj 为消息）
 */
public abstract class BaseFragment<T> extends Fragment {
	private static final String KEY_OLDTYPE = "BaseFragment:oldtype";
	private static final String KEY_PARTTYPE = "BaseFragment:parttype";

	public Context mContext;
	/** 列表类型（如 "cp"、"FAV_TAG0"，搜索界面是关键字） */
	public String mOldtype;
	/** 子类型 */
	public String mParttype;
	/** 最后取到的一页 */
	public Data mData;
	public Handler mHandler;
	/** 加载更多时的页号 */
	public int mPage = 0;
	/** 每页条数 */
	public int mLength = 20;
	/** 后面的页少于这么多行时去掉底部的加载更多 */
	public int mFooter_limit = 20;
	/** 正在加载更多 */
	public boolean isloading = false;
	public boolean isShowAD = true;
	/** 列表头的类型，-1 没有头 */
	public int mHeadType = -1;
	/** 列表头的数据 */
	public Object headobj;
	public ListAdapter mlistAdapter;

	public void initType(String oldtype, String parttype) {
		mOldtype = oldtype;
		mParttype = parttype;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Restored only when initType was not run, i.e. the system recreated the fragment through
		// its default constructor.
		if (mOldtype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_OLDTYPE)) {
			mOldtype = savedInstanceState.getString(KEY_OLDTYPE);
			mParttype = savedInstanceState.getString(KEY_PARTTYPE);
		}
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_OLDTYPE, mOldtype);
		outState.putString(KEY_PARTTYPE, mParttype);
	}

	/**
	 * 加载第一页：先读缓存（有就 1001），再读网络（1011，空的 1007），出错交给 onDataError。
	 * mData is set, fillHead runs and the page's message is handled in one step on the handler's
	 * thread (show), so update() always reads the page that message is for.
	 */
	public void initData() {
		mPage = 0;
		new Thread() {
			@Override
			public void run() {
				final String old = mOldtype;
				try {
					final Data db = getDataFromDB(old, 0, mLength, mParttype);
					if (db != null && db.list != null && db.list.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mData = db;
								fillHead();
								show(1001);
							}
						});
					}
					final Data net = getDataFromNet(Urls.list_url, old, 0, mLength, true, mParttype);
					// A result for a type that was replaced while loading (a new search) is dropped.
					if (!old.equals(mOldtype)) {
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (net == null) {
								show(1007);
								return;
							}
							mData = net;
							fillHead();
							// Favourites are local: an empty list is still shown (onupdate tells the
							// user there are none) and replaces rows that were deleted meanwhile.
							if ((net.list != null && net.list.size() > 0) || old.startsWith("FAV_TAG")) {
								show(1011);
							} else {
								show(1007);
							}
						}
					});
				} catch (Exception e) {
					if (old.equals(mOldtype)) {
						onDataError(e);
					}
				}
			}
		}.start();
	}

	/**
	 * Handles a page message at once (on the handler's thread). Sending it instead would queue it
	 * behind a page posted meanwhile (the net page right after the cached one), and update() would
	 * then read that later page for this message.
	 */
	protected void show(int what) {
		mHandler.dispatchMessage(mHandler.obtainMessage(what));
	}

	/**
	 * 从数据库获取一页数据
	 */
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		String json = DNDataSource.list_FromDB(oldtype, page, count, parttype);
		if (json == null || "".equals(json) || "null".equals(json)) {
			return null;
		}
		return parseJson(json);
	}

	/**
	 * 从网络获取一页数据；FAV_TAG 开头的类型读收藏。isfirst 时非空的一页替换该类型的缓存。
	 */
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		Data data;
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			String json = DNDataSource.list_FromNET(url, oldtype, page, count, parttype, isfirst);
			data = parseJson(json);
			if (isfirst && data != null && data.list != null && data.list.size() > 0) {
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}

	/**
	 * 解析json返回Data对象（code 为 0 时抛出带 msg 的 DataException）
	 */
	public Data parseJson(String json) throws Exception {
		return MyJsonDao.parseJson(json, mOldtype);
	}

	/**
	 * 取数据出错（在加载线程上调用）：JSONException 是没有数据 1007，其他是 1004，obj 为消息
	 */
	public void onDataError(Exception e) {
		e.printStackTrace();
		Message msg = new Message();
		msg.what = (e instanceof JSONException) ? 1007 : 1004;
		msg.obj = e.getMessage();
		mHandler.sendMessage(msg);
	}

	/**
	 * 处理列表头（只对第一页）：headtype 不是 -1 时列表第 0 行放头。
	 * Type 0: obj is one item, shown as the head and kept as row 0. Other types: obj goes to
	 * headobj and a blank Listitem marked as head holds row 0.
	 */
	public void fillHead() {
		if (mData.headtype != -1) {
			mHeadType = mData.headtype;
			headobj = mData.obj;
			if (mData.headtype == 0) {
				if (mData.obj instanceof Listitem) {
					((Listitem) mData.obj).ishead = "true";
				}
				mData.list.add(0, mData.obj);
			} else {
				Listitem head = new Listitem();
				head.ishead = "true";
				mData.list.add(0, head);
			}
		}
	}

	/**
	 * headtype 为 0 时的列表头
	 */
	public View getListHeadview(T item) {
		return null;
	}

	/**
	 * 其他 headtype 的列表头，obj 为 headobj
	 */
	public View getListHeadview(Object obj, int type) {
		return null;
	}

	/**
	 * 列表的一行
	 */
	public abstract View getListItemview(View view, T item, int position);

	/**
	 * 列表适配器。datas 就是传进来的 list 本身；里面可能有广告行（isad 为 "true" 的 Listitem）和第 0 行的列表头。
	 */
	public class ListAdapter extends BaseAdapter implements AdAdapter {
		public List datas;
		View adview;

		/** parttype 不用（调用方都传 mParttype） */
		public ListAdapter(List datas, String parttype) {
			this.datas = datas;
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
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * 0 普通行，1 列表头，2 广告
		 */
		@Override
		public int getItemViewType(int position) {
			Object o = datas.get(position);
			if (isAd(o)) {
				return 2;
			}
			if (isHead(o, position)) {
				return 1;
			}
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = datas.get(position);
			if (isAd(o)) {
				return adview;
			}
			if (isHead(o, position)) {
				if (mHeadType == 0) {
					return getListHeadview((T) o);
				}
				return getListHeadview(headobj, mHeadType);
			}
			return getListItemview(convertView, (T) o, position);
		}

		boolean isAd(Object o) {
			return adview != null && o instanceof AdType && "true".equals(((AdType) o).isad);
		}

		boolean isHead(Object o, int position) {
			return position == 0 && mHeadType != -1 && o instanceof Listitem
					&& "true".equals(((Listitem) o).ishead);
		}

		@SuppressWarnings("unchecked")
		public void addDatas(List list) {
			datas.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * 广告好了：加一个广告行（在列表头后面）
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void setAdview(View v) {
			if (adview == null) {
				Listitem li = new Listitem();
				li.isad = "true";
				datas.add((datas.size() > 0 && isHead(datas.get(0), 0)) ? 1 : 0, li);
			}
			adview = v;
			notifyDataSetChanged();
		}

		@Override
		public void remove() {
			for (int i = 0; i < datas.size(); i++) {
				Object o = datas.get(i);
				if (o instanceof AdType && "true".equals(((AdType) o).isad)) {
					datas.remove(i);
					break;
				}
			}
			adview = null;
			notifyDataSetChanged();
		}
	}
}
