/*
 * Builds a list screen on top of BaseFragment's data layer. onCreateView inflates layout_id only
 * once and keeps it, so a recreated view reuses the same list, adapter and loaded pages. On first
 * creation, initListFragment finds the views, wires the click listeners and mHandler, and then
 * starts initData. Every load result arrives on mHandler: 1001 and 1011 run update, which builds
 * or extends the adapter and then sends 1002 or 1006 to remove or restore the load-more footer. A
 * click on the footer starts loadMore, and isloading keeps it to one page load at a time.
 */
package com.ellavel.basefragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.ad.AdAdapter;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 列表界面：布局 layout_id（默认 list_singlerlist）里的 list_id_list 和 loading，
 * 底部加载更多 footer（footer_text、footer_pb），分页和消息处理。
 *
 * 顺序：onCreateView → initListFragment → findView → addListener → initData
 */
public abstract class ListFragment<T> extends BaseFragment<T> {
	/**
	 * 页面的布局，在 onCreateView 里读
	 */
	public int layout_id = R.layout.list_singlerlist;
	/**
	 * 没有数据的时候显示的TIP
	 */
	public int nodata_tip = R.string.no_data;
	/**
	 * Outer wrapper returned as the fragment's view. It is rebuilt on each view creation so that
	 * the kept mMain_layout can be attached to it again.
	 */
	public LinearLayout mContainers;
	/**
	 * 页面的主布局
	 */
	public View mMain_layout;
	public ListView mListview;
	/**
	 * 页面loading时的view
	 */
	public View mLoading;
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
	public ClientShowAd clientad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		super.onCreateView(inflater, vgroup, savedInstanceState);
		// A non-null mMain_layout means this fragment's views outlived an earlier view
		// destruction.
		if (mMain_layout == null) {
			mContainers = new LinearLayout(mContext);
			mMain_layout = inflater.inflate(layout_id, null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			// mMain_layout is kept across view recreation. It is detached from the old container
			// first because a View can have only one parent.
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		return mContainers;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeAction();
	}

	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(R.layout.footer, null);
		// The icon is 99x88 at a 480 px width.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		// The order matters: findView needs mList_footer, addListener needs the found views and
		// creates mHandler, and initData posts to mHandler.
		findView();
		addListener();
		initData();
	}

	/**
	 * 初始化 显示相关部件（mList_footer 已经有了）
	 */
	public void findView() {
		mListview = (ListView) mMain_layout.findViewById(R.id.list_id_list);
		// The footer is added here, before update calls setAdapter; older ListView versions accept
		// addFooterView only before an adapter is set.
		mListview.addFooterView(mList_footer);
		mLoading = mMain_layout.findViewById(R.id.loading);
		footer_text = (TextView) mList_footer.findViewById(R.id.footer_text);
		footer_pb = (ProgressBar) mList_footer.findViewById(R.id.footer_pb);
	}

	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The parent's getItemAtPosition accounts for header views. The position sent to
				// the article screen subtracts them so that it indexes mlistAdapter.datas.
				T item = (T) parent.getItemAtPosition(position);
				if (item instanceof Listitem) {
					// 标记已读
					DNDataSource.updateRead("readitem", ((Listitem) item).n_mark, "read", "true");
				}
				if (!dealClick(item, position)) {
					// 默认打开文章
					Intent intent = new Intent();
					intent.setAction(mContext.getResources().getString(R.string.activity_article));
					intent.putExtra("item", (Serializable) item);
					// The whole datas list is sent, including any head or ad rows, so the position
					// above indexes that same list.
					intent.putExtra("items", (Serializable) mlistAdapter.datas);
					intent.putExtra("position", position - mListview.getHeaderViewsCount());
					startActivity(intent);
				}
			}
		});
		// Taps on the loading view do not reach the list under it.
		mLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mList_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isloading is set before loadMore, so taps while a page loads are ignored.
				if (!isloading) {
					footer_text.setText(mContext.getResources().getString(R.string.loading));
					footer_pb.setVisibility(View.VISIBLE);
					isloading = true;
					loadMore();
				}
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, errors included, hides the full-screen loading view first.
				mLoading.setVisibility(View.GONE);
				switch (msg.what) {
				case 1001: // 跟新数据
					update();
					break;
				case 1011: // 清空后重新加载
					if (mlistAdapter != null && mlistAdapter.datas != null) {
						// The list is cleared in place rather than replaced. The adapter keeps the
						// same list object, so update's addDatas branch refills it with the new
						// first page.
						mlistAdapter.datas.clear();
					}
					update();
					fillAd(mlistAdapter);
					break;
				case 1002: // 列表无更多数据
					// Removing the footer is what stops further loadMore calls, because the footer
					// is the only trigger.
					if (mListview.getFooterViewsCount() > 0) {
						mListview.removeFooterView(mList_footer);
					}
					initfooter();
					break;
				case 1006: // 列表有更多数据
					// Puts the footer back after an earlier 1002, for example when a refreshed
					// first page has more rows again.
					if (mListview.getFooterViewsCount() == 0) {
						mListview.addFooterView(mList_footer);
					}
					break;
				case 1004: // 网络错误
					initfooter();
					if (msg.obj != null && msg.obj.toString().length() > 0) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.network_error);
					}
					break;
				case 1007: // 列表中无数据
					initfooter();
					if (msg.obj != null && msg.obj.toString().length() > 0) {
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

	/**
	 * 初始化加载更多 按钮（在 mHandler 的线程上）
	 */
	public void initfooter() {
		// The change is posted, so a caller on a loading thread still has the views changed on
		// mHandler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				footer_text.setText(mContext.getResources().getString(R.string.loading_n));
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示 mData：第一页建适配器，后面的页追加；然后 1002（没有更多）或 1006（还有更多）
	 */
	public void update() {
		initfooter();
		mLoading.setVisibility(View.GONE);
		if (mData != null) {
			onupdate(mData);
			mListview.setTag(mOldtype);
			isloading = false;
			if (mlistAdapter == null) {
				// The adapter holds mData.list itself, so later pages and the clear in 1011 change
				// that same list.
				mlistAdapter = new ListAdapter(mData.list, mParttype);
				mListview.setAdapter(mlistAdapter);
				// On the first page, fewer than mLength rows or a loadmorestate of 0 means there
				// are no more pages. For example, with mLength 20, a page of 12 rows sends 1002.
				if (mData.list.size() < mLength || mData.loadmorestate == 0) {
					mHandler.sendEmptyMessage(1002);
				} else {
					mHandler.sendEmptyMessage(1006);
				}
			} else {
				mlistAdapter.addDatas(mData.list);
				// On later pages, loadmorestate 0 ends the list. A short page ends it only below
				// mFooter_limit: with the defaults of 20 and 20, a page of 15 rows sends 1002;
				// with mFooter_limit set to 10, the same page sends 1006.
				if (mData.loadmorestate == 0) {
					mHandler.sendEmptyMessage(1002);
				} else if (mData.list.size() < mLength) {
					// A short later page ends the list when it has fewer than mFooter_limit rows.
					if (mData.list.size() < mFooter_limit) {
						mHandler.sendEmptyMessage(1002);
					} else {
						mHandler.sendEmptyMessage(1006);
					}
				} else {
					mHandler.sendEmptyMessage(1006);
				}
			}
		}
	}

	/**
	 * update 里、建适配器或追加之前调用
	 */
	public void onupdate(Data data) {
	}

	/**
	 * 加载下一页（底部点击）。mPage 从 1 起；成功后 mPage++。
	 */
	public void loadMore() {
		// Page 0 is the first page, loaded by initData. The first loadMore requests page 1, and
		// each non-empty page advances mPage, so the next request asks for page 2.
		if (mPage == 0) {
			mPage++;
		}
		new Thread() {
			@Override
			public void run() {
				final String old = mOldtype;
				try {
					final Data data = getDataFromNet(Urls.list_url, old, mPage, mLength, false, mParttype);
					// A page for a type that was replaced while it loaded is dropped. isloading is
					// reset so the footer can start a load again.
					if (!old.equals(mOldtype)) {
						isloading = false;
						return;
					}
					if (data != null && data.list != null && data.list.size() > 0) {
						// mPage advances on the loading thread before the page is shown, so a
						// failed or empty page is requested again on the next tap.
						mPage++;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mData = data;
								show(1001);
							}
						});
					} else {
						// A null or empty page ends the list.
						isloading = false;
						mHandler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					// onDataError sends 1004 or 1007 with the message; a JSONException
					// additionally sends 1002, which removes the footer.
					isloading = false;
					onDataError(e);
					// 没有更多数据
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(1002);
					}
				}
			}
		}.start();
	}

	/**
	 * 点击列表的一行；返回 false 时打开文章（activity_article，带 item、items、position）
	 */
	public boolean dealClick(T item, int position) {
		return false;
	}

	public void resumeAction() {
		if (mlistAdapter != null) {
			mlistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表里的固定广告（isShowAD 为 false 时不显示）
	 */
	public void fillAd(AdAdapter ad) {
		if (!isShowAD) {
			return;
		}
		// One ClientShowAd is created and reused on every later 1011 refill.
		if (clientad == null) {
			clientad = new ClientShowAd();
		}
		clientad.showAdFIXED(mContext, 3, ad, "");
	}
}
