/*
 * Shows a two-column staggered grid of article tiles for one category, built inside the footer of
 * a pull-to-refresh ListView. A background thread reads a cached page, then a network page, and
 * posts numbered messages to a main-thread Handler; each message code decides whether the columns
 * are rebuilt, extended or left as they are before addItemLayout places tiles. Tapping the footer
 * pages forward through loadMore, which appends to the shared data.list that allpics points to.
 * Read state lives in the "readitem" table and drives tile colours when tiles are added and again
 * in onResume. The ListView's own adapter holds at most one ad row.
 */
package com.ellavel.yzcz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.ad.AdAdapter;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseview.PullToRefreshListView;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.AdType;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyJsonDao;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The two-argument constructor carries type and parttype; when the platform recreates the fragment
 * through the no-argument one, onCreateView restores them from the saved Bundle.
 */
@SuppressLint("ValidFragment")
public class ListFragment_chequ extends Fragment {
	private final static String TAG = "ListFragment_chequ";
	/**
	 * Also the divisor for the column width and the modulus for placing tiles, e.g. a
	 * 1080-pixel-wide screen gives 540-pixel columns.
	 */
	private int mColumnCount = 2;
	private Context mContext;// 上下文
	private LinearLayout mScrollContainer;// 滚动控件的主内容区域
	private LinearLayout mContainer;// 滚动控件的主内容区域 + 外层线程容器
	private ArrayList<LinearLayout> mColumnLayout;// 列布局
	private int mColumnWidth;// 列宽度
	private DisplayMetrics mDisplayMetrics;// 手机屏幕信息
	/**
	 * Zero-based page number; page n covers list indexes n*20 to n*20+19.
	 */
	private int mPageIndex = 0;// 当前页号
	private int mPageItemCount = 20;// 每页条数
	/**
	 * Running count of tiles added since the last reset, used as the 1-based id of the next tile
	 * in addItemLayout.
	 */
	private int mLoadIndex = 0;// 未去重最后索引

	/**
	 * Holds the accumulated list; after messages 1001, 1008 and 999 allpics points to data.list,
	 * so appending to one grows the other.
	 */
	private Data data = null;

	private ListView listview;
	private View footer;// listview的底部
	private View mLoading;// 显示默认状态条
	private ProgressBar progressbar;// 显示进度条
	private TextView tvLoading;
	private ProgressBar mFooterProgress;// 底部进度条
	private TextView mFooterText;// 底部显示文字
	private LinearLayout loadingLayout;// 加载按钮
	private boolean isLoading = false;// 是否在加载的状态

	private View mWaterScrollView;// 整个主页面控件
	private Resources resource;// 资源文件
	private int scrollY = 0;// 滚动条位置

	private String type;// 当前文章类型
	private String parttype; //子类型,根据情况是否存在
	private static final String KEY_CONTENT_TYPE = "ListFragment_chequ:type";
	private static final String KEY_CONTENT_PARTTYPE = "ListFragment_chequ:parttype";
	public ListFragment_chequ(String type,String parttype) {
		super();
		this.type = type;
		this.parttype = parttype;
	}

	public ListFragment_chequ() {
	}

	public static ListFragment_chequ newInstance(String type,String parttype) {
		ListFragment_chequ fragment = new ListFragment_chequ(type,parttype);
		fragment.type = type;
		return fragment;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_TYPE, type);
		outState.putString(KEY_CONTENT_PARTTYPE, parttype);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores only when parttype is still null, so a fragment whose constructor set parttype
		// ignores the saved values.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE)) {
			type = savedInstanceState.getString(KEY_CONTENT_TYPE);
			parttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE);
		}

		// The inflated view outlives view recreation: the first call builds it and starts loading,
		// later calls detach it from the old wrapper and rewrap it, so the tiles already laid out
		// are kept.
		if (mWaterScrollView == null) {
			init();
			mContainer = new LinearLayout(mContext);
			mWaterScrollView = inflater.inflate(R.layout.chequ_fragment, null);
			initLayout();
		} else {
			mContainer.removeAllViews();
			mContainer = new LinearLayout(mContext);
		}
		mContainer.addView(mWaterScrollView);
		this.db = DBHelper.getDBHelper();
		return mContainer;
	}

	private void init() {

		// Needs the fragment to be attached; getActivity supplies the Context used for every
		// inflated view.
		mContext = getActivity();
		resource = mContext.getResources();
		mColumnLayout = new ArrayList<LinearLayout>();
		mDisplayMetrics = resource.getDisplayMetrics();
		mColumnWidth = mDisplayMetrics.widthPixels / mColumnCount;
		mPageIndex = 0;

		new Thread() {
			@Override
			public void run() {
				try {
					// The cached page is shown first with 1008. The network page then replaces it,
					// and the column clears (with the load index reset) are posted before the
					// second 1008 so they run after the first and before the second on the main
					// thread.
					data = getDataFromDB(type, mPageIndex, mPageItemCount,parttype);
					// The cached page is only shown when it has at least one item.
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						handler.sendEmptyMessage(1008);
					}
					// isfirst true makes a non-empty network page replace the cached first page
					// for this type.
					Data net = getDataFromNet(Urls.draw_list, type, mPageIndex,
							mPageItemCount, true, parttype);
					if (net != null) {
						if (net.list != null && net.list.size() > 0) {
							data = net;
							for (int i = 0; i < mColumnCount; i++) {
								final int j = i;
								handler.post(new Runnable() {
									@Override
									public void run() {
										mColumnLayout.get(j).removeAllViews();
										mLoadIndex = 0;
									}
								});
							}
							mPageIndex = 0;
							handler.sendEmptyMessage(1008);
						} else {
							// An empty network result ends loading; the 1007 handler shows a toast
							// only when nothing is displayed.
							handler.sendEmptyMessage(1007);
						}
					} else {
						handler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					// A parse failure sends its message text in msg.obj so the handler can show it
					// instead of the generic no-data text.
					if (e instanceof JSONException) {
						Message msg = new Message();
						msg.what = 1007;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1004);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Binds to the Looper of the thread that constructs the fragment; every branch touches views,
	 * so that has to be the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message ends the initial loading state.
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			// Sent by loadMore after the new page has been appended; footer visibility was already
			// set there.
			case 1001:
				allpics = data.list;
				addItemLayout(mPageIndex, mPageItemCount);
				break;
			case 1008:
				allpics = data.list;
				// Load more is offered only for a full page the server marks as having more, e.g.
				// 20 items with loadmorestate 1.
				if(data.list.size() >= mPageItemCount && data.loadmorestate != 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
				// With page 0 this also installs an empty MyListAdapter, into which fillAd then
				// requests an ad.
				addItemLayout(mPageIndex, mPageItemCount);
				fillAd(adapter);
				break;
			case 1010:
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
					}
				});
				break;
			// Pull-to-refresh result: the old columns are thrown away and rebuilt; GetDataTask
			// already reset mPageIndex and mLoadIndex to 0, so tiles restart at id 1.
			case 999:
				mScrollContainer.removeAllViews();
				mColumnLayout = new ArrayList<LinearLayout>();
				initColumn();
				allpics = data.list;
				// Unlike 1008, a full page shows the footer here without checking loadmorestate.
				if (data.list.size() < mPageItemCount) {
					loadingLayout.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				addItemLayout(mPageIndex, mPageItemCount);
				fillAd(adapter);
				break;
			case 1007:// 当服务器没有数据的时候
				// When tiles are already shown, for example from the cache, a failed or empty load
				// gives no toast.
				if(allpics == null || allpics.size() <= 0) {
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.no_data);
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
					}
				});
				break;
			case 1004:// 网络错误
				Utils.showToast(R.string.network_error);
				break;
			default:
				break;
			}
			// After every message, an empty grid gets a fixed height of the stored screen height
			// minus 210, e.g. 1920 gives 1710; otherwise the list fills its parent.
			final int height = PerfHelper.getIntData(PerfHelper.P_PHONE_H) - 210;
			if (allpics != null && allpics.size() > 0) {
				listview.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			} else {
				listview.setLayoutParams(new RelativeLayout.LayoutParams(
						PerfHelper.getIntData(PerfHelper.P_PHONE_W), height));
			}
		}
	};
	public ClientShowAd clientad;

	/**
	 * One ClientShowAd is created lazily and reused; the adapter is passed as the AdAdapter
	 * target.
	 */
	public void fillAd(AdAdapter ad) {
		if (clientad == null) {
			clientad = new ClientShowAd();
		}
		clientad.showAdFIXED(mContext, 3, ad, "");
	}

	/**
	 * The grid lives inside the ListView's footer, so the list scrolls the tiles while its adapter
	 * carries only the ad row.
	 */
	private void initLayout() {
		// 显示行列表数据
		listview = (PullToRefreshListView) mWaterScrollView
				.findViewById(R.id.infomationlist);
		listview.setTag(type);// 标记下当前的类别
		listview.setDivider(null);

		footer = LayoutInflater.from(mContext).inflate(
				R.layout.chequ_list_content, null);
		footer.setBackgroundResource(R.color.white);
		mScrollContainer = (LinearLayout) footer.findViewById(R.id.container);
		mLoading = mWaterScrollView.findViewById(R.id.loading);
		progressbar = (ProgressBar) mWaterScrollView
				.findViewById(R.id.processbar);
		tvLoading = (TextView) mWaterScrollView
				.findViewById(R.id.loading_text);
		
		// 上拉加载更多
		loadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
		mFooterText = (TextView) footer.findViewById(R.id.footer_text);
		// Tapping the footer pages forward through mListener.
		loadingLayout.setOnClickListener(mListener);

		initColumn();
		listview.addFooterView(footer);
		// A second, one-pixel footer is added below the grid footer.
		View hideFooter = new View(mContext);
		hideFooter.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1));
		listview.addFooterView(hideFooter);

		// 顶部下拉刷新
		((PullToRefreshListView) listview)
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads page 0 from the network on an AsyncTask.
						new GetDataTask().execute();
					}
				});
		final int height = PerfHelper.getIntData(PerfHelper.P_PHONE_H) - 240;
		tvLoading.setHeight(height);
		// Tapping the loading text retries: init starts a fresh fetch and replaces mColumnLayout
		// with an empty list, and initColumn refills it before any posted column clear can run.
		tvLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvLoading.setClickable(false);
				tvLoading.setText(R.string.loading);
				progressbar.setVisibility(View.VISIBLE);
				mScrollContainer.removeAllViews();
				init();
				initColumn();
			}
		});
	}

	/**
	 * Resets the footer to its idle text without a spinner, posted so it may be called from any
	 * thread.
	 */
	public void initfooter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mFooterText.setText(resource.getString(R.string.loading_n));
				mFooterProgress.setVisibility(View.GONE);
			}
		});
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isLoading stops a second tap from starting an overlapping load; the page number
			// rises before the fetch and drops back on failure.
			if (!isLoading) {
				isLoading = true;
				mPageIndex++;
				mFooterText
						.setText(resource.getString(R.string.loading));
				mFooterProgress.setVisibility(View.VISIBLE);
				loadMore();
			}
		}
	};

	private void loadMore() {
		// Page 0 is the first screen, so a load-more request never refetches it.
		if (mPageIndex == 0) {
			mPageIndex++;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// The cache is read first; the network is asked only when the cached page is
					// missing or short and a connection exists.
					Data data = getDataFromDB(type, mPageIndex, mPageItemCount,parttype);
					if (data == null || (data.list.size() < mPageItemCount)) {
						if (Utils.isNetworkAvailable(getActivity())) {
							// isfirst false leaves the cached first page untouched.
							data = getDataFromNet(Urls.list_url, type, mPageIndex,
									mPageItemCount, false, parttype);
						}
					}
					if (data != null && data.list != null && data.list.size() > 0) {
						// A short page is the last one; a full page with loadmorestate 0 also
						// hides the footer.
						if(data.list.size() < mPageItemCount) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadingLayout.setVisibility(View.GONE);
								}
							});
						} else {
							if(data.loadmorestate == 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										loadingLayout.setVisibility(View.GONE);
									}
								});
							}
						}
						// The local data shadows the field, so the new page is appended to the
						// fragment's list, which allpics also points to after 1001. The append runs
						// on the main thread, which reads that list.
						final List page = data.list;
						handler.post(new Runnable() {
							@Override
							public void run() {
								ListFragment_chequ.this.data.list.addAll(page);
							}
						});
						// Queued after the append runnable, so the handler lays out page
						// mPageIndex from the grown list, e.g. page 1 adds list indexes 20 to 39.
						handler.sendEmptyMessage(1001);
					} else {// 服务器上没分页的时候
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.GONE);
							}
						});
					}
					isLoading = false;
				} catch (Exception e) {
					isLoading = false;
					// Rolls the page back so the next tap asks for the same page again.
					mPageIndex = mPageIndex - 1;
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(1010);
					} else {
						handler.sendEmptyMessage(1004);
					}
					e.printStackTrace();
				}
				// Runs after both success and failure, returning the footer to its idle look.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mFooterText
								.setText(resource.getString(R.string.loading_n));
						mFooterProgress.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	// 初始化所有的列，并添加到父对象上
	private void initColumn() {
		// Adds mColumnCount vertical columns to both mColumnLayout and mScrollContainer; callers
		// clear both first, otherwise columns pile up.
		for (int i = 0; i < mColumnCount; i++) {
			LinearLayout column = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			column.setPadding(2, 0, 2, 0);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setLayoutParams(params);
			mColumnLayout.add(column);
			mScrollContainer.addView(column);
		}
	}

	// 添加控件
	private void addItemLayout(int pageIndex, int count) {

		// Tiles start at the page's first index and alternate columns. Example: page 1, 20 per
		// page, 35 items: i runs 20 to 34, column starts at 0, mLoadIndex goes 21 to 35 and tile
		// 21 lands in row 11. The tile shows allpics[mLoadIndex-1], which matches item i as long
		// as mLoadIndex equalled index when the loop began.
		int index = pageIndex * count;
		int column = index % mColumnCount;

		int dataCount = allpics.size();
		for (int i = index; i < mPageItemCount * (mPageIndex + 1)
				&& i < dataCount; i++, column++) {
			mLoadIndex++;
			if (column >= mColumnCount) {
				column = 0;
			}
			int row = (int) Math.ceil((double) mLoadIndex / (double) mColumnCount);
			addView(column, row, mLoadIndex);
		}
		
		// Only the first page replaces the ListView adapter with an empty one, dropping any ad row
		// from before.
		if (pageIndex == 0) {
			mScrollContainer.invalidate();
			footer.invalidate();
			adapter = new MyListAdapter(new ArrayList());
			listview.setAdapter(adapter);
			listview.invalidate();
		}
	}
	MyListAdapter adapter = null;
	/**
	 * Backs the ListView rows: items stays empty or holds one ad placeholder.
	 */
	public class MyListAdapter extends BaseAdapter implements AdAdapter {
		public List items;
		public MyListAdapter(List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		public int size = 0;
		public View adview;
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			AdType ad = null;
			if (items.get(arg0) instanceof AdType) {
				ad = (AdType) items.get(arg0);
			}
			// A row that is not a flagged ad, or that has no ad view yet, gets a freshly inflated
			// listitem_qa view; convertView is not reused.
			if (ad == null || adview == null || !("true".equals(ad.isad))) {
				if (arg1 instanceof FrameLayout) {

				} else {
					if (arg1 instanceof WebView) {

					}
				}
				return LayoutInflater.from(mContext).inflate(R.layout.listitem_qa, null);
			} else {
				adview.postInvalidate();
				return adview;
			}
		}

		@Override
		public void setAdview(View v) {
			if (allpics != null && allpics.size() > 0) {
				if (items.size() == 0) {
					Listitem li = new Listitem();
					li.isad = "true";
					items.add(li);
				}
				this.adview = v;
				notifyDataSetChanged();
			}
		}

		@Override
		public void remove() {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				if ("true".equals(((AdType) items.get(i)).isad)) {
					items.remove(i);
					break;
				}
			}
			adview = null;
			notifyDataSetChanged();
		}

	}

	/**
	 * Tile tags and the click listener index into this list, so it has to stay in step with the
	 * tiles.
	 */
	public List<Listitem> allpics;

	/**
	 * 添加控件
	 * 
	 * @param column
	 *            哪一列
	 * @param row
	 *            第几行
	 * @param id
	 *            从1到最后的索引
	 */
	private void addView(int column, int row, int id) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Left and right columns use different tile layouts.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				column == 0 ? R.layout.chequ_fragment_item_l
						: R.layout.chequ_fragment_item_r, null);
		ImageView view = (ImageView) layout.findViewById(R.id.draw_image_item);// 图片
		ImageView view_default = (ImageView) layout.findViewById(R.id.draw_image_item_default);// 默认图片
		// An id past the end of the list leaves the tile unattached.
		if (allpics == null || allpics.size() < id) {
			return;
		}
		Listitem item = allpics.get(id - 1);
		// Zero-based index, read back by the click listener.
		view.setTag(id - 1);// 方便获取点击的位置
		view.setOnClickListener(listener);
		// Half the stored screen width minus 2. Example: 1080 gives w = 538; column 0, row 1 gives
		// h = 368*538/274 = 722, and the image gets 718 with 2-pixel margins.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 2 - 2;
		int h = getMyHeight(column, row, w);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h - 4);
		rl.setMargins(2, 2, 2, 2);
		view.setLayoutParams(rl);
		
		RelativeLayout.LayoutParams rl_default = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h);
		view_default.setLayoutParams(rl_default);
		
		// The image URL is Urls.main followed by the item's icon path.
		ShareApplication.mImageWorker.loadImage(Urls.main
				+ allpics.get(id - 1).icon, view);

		TextView tv = (TextView) layout.findViewById(R.id.draw_text_title);// 标题
		TextView tvDate = (TextView) layout.findViewById(R.id.draw_text_date);// 日期
		tv.setText(item.title);
		tvDate.setText(item.u_date);
		tv.setTag(id - 1);
		tv.setOnClickListener(listener);
		tvDate.setTag(id - 1);
		tvDate.setOnClickListener(listener);
		// 转义单引号，防止拼接的查询条件被破坏
		if (db.counts("readitem", "n_mark='" + String.valueOf(item.n_mark).replace("'", "''") + "' and read='true'") > 0) {
			tv.setTextColor(resource.getColor(R.color.list_read_y));
			tvDate.setTextColor(resource.getColor(R.color.list_read_y));
		} else {
			tv.setTextColor(resource.getColor(R.color.list_read_n));
			tvDate.setTextColor(resource.getColor(R.color.list_read_n));
		}

		mColumnLayout.get(column).addView(layout);
	}

	/**
	 * Marks the item read before opening the article and passes the whole list with the tapped
	 * position; onResume repaints the tile on return.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DNDataSource.updateRead("readitem", allpics.get((Integer) v.getTag()).n_mark, "read", "true");
			Intent tent = new Intent();
			tent.putExtra("type", type);
			tent.putExtra("item", allpics.get((Integer) v.getTag()));
			tent.putExtra("position", (Integer) v.getTag());
			tent.putExtra("items", (ArrayList<Listitem>) allpics);
			tent.setAction(mContext.getResources().getString(
					R.string.activity_article));
			mContext.startActivity(tent);
		}
	};

	/**
	 * 
	 * 得到高度,
	 * 
	 * @param column
	 *            哪一列
	 * @param row
	 *            哪一行,需要是1, 2, 3,...,不能是0
	 * @param w
	 *            图片的宽度
	 */
	public int getMyHeight(int column, int row, int w) {
		// Heights alternate 368 and 304 by row parity, mirrored between the columns so
		// neighbouring tiles differ, then scale by w/274. Multiplying before dividing keeps
		// integer precision: row 2, column 0, w 538 gives 304*538/274 = 596.
		int h = 0;
		try {
			int r = row % 2;
			if (column == 0) {
				if (r == 1)
					h = 368;
				else if (r == 0)
					h = 304;
			} else {
				if (r == 1)
					h = 304;
				else if (r == 0)
					h = 368;
			}
			h = h * w / 274;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return h;
	}

	@Override
	public void onResume() {
		// Repaints read colours for every tile, assuming tile i of column j shows
		// allpics[i*mColumnCount + j], which matches the alternation in addItemLayout, e.g. the
		// third tile of column 1 shows item 5.
		if (mScrollContainer != null && allpics != null && allpics.size() > 0) {
			if(db == null) {
				this.db = DBHelper.getDBHelper();
			}
			for (int j = 0 ; j < mScrollContainer.getChildCount(); j++) {
				LinearLayout view = (LinearLayout) mScrollContainer.getChildAt(j);
				for(int i = 0; i < view.getChildCount(); i++){
					Listitem item = allpics.get(i * mColumnCount + j);
					View tile = view.getChildAt(i);
					TextView tv = (TextView) tile.findViewById(R.id.draw_text_title);
					TextView tvDate = (TextView) tile.findViewById(R.id.draw_text_date);
					if (db.counts("readitem", "n_mark='" + String.valueOf(item.n_mark).replace("'", "''") + "' and read='true'") > 0) {
						tv.setTextColor(resource.getColor(R.color.list_read_y));
						tvDate.setTextColor(resource.getColor(R.color.list_read_y));
					} else {
						tv.setTextColor(resource.getColor(R.color.list_read_n));
						tvDate.setTextColor(resource.getColor(R.color.list_read_n));
					}
				}
				view.invalidate();
			}
			
			mScrollContainer.invalidate();
			footer.invalidate();
			// Restores the offset saved in onPause.
			listview.scrollTo(0, scrollY);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved so onResume can scroll back.
		scrollY = listview.getScrollY();
	}

	public class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// A type that changes during the fetch makes the task return without posting a
			// message.
			String old = type;
			try {
				// The indexes are reset before the fetch so that the 999 handler rebuilds the grid
				// from tile 1.
				mPageIndex = 0;
				mLoadIndex = 0;
				isLoading = true;
				data = getDataFromNet(Urls.draw_list, type, mPageIndex,
						mPageItemCount, true, parttype);
				if (data != null && data.list != null && data.list.size() > 0) {
					if (!type.equals(old))// 类型改变
						return new String[] {};
					// Cleared so that a new adapter is set when page 0 is laid out.
					adapter = null;
				}
				if (data != null) {
					// Any non-null result rebuilds the grid, even an empty one.
					handler.sendEmptyMessage(999);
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
			return new String[] {};
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread after the fetch, allowing paging again and closing the
			// refresh header.
			isLoading = false;
			((PullToRefreshListView) listview).onRefreshComplete(type);
			super.onPostExecute(result);
		}
	}

	/**
	 * Taken from DBHelper.getDBHelper in onCreateView and again in onResume if null; read by
	 * addView and onResume for read state.
	 */
	private DBHelper db;

	/****************************************************************************获取数据*******************************************************************************************/

	/**
	 * 从数据库获取一页新闻的数据
	 * 
	 * @param oldtype
	 *            请求的类型
	 * @param page
	 *            请求的页数
	 * @param count
	 *            请求的每页的条数
	 * @return Data
	 */
	public Data getDataFromDB(String oldtype, int page, int count,String parttype)
			throws Exception {
		// 从数据库获取该页的数据
		String json = DNDataSource.list_FromDB(oldtype, page, count,parttype);
		// 判读json数据是否为空,
		if (json == null || "".equals(json) || "null".equals(json)) {
			// 数据库中没有数据
			return null;
		} else {
			// A missing, empty or "null" cache string gives null, which callers treat as no cached
			// page.
			return parseJson(json);
		}
	}

	/**
	 * 从网络获取一页新闻的数据，并且如果 isfirst == true, 把该页数据存入本地缓存
	 * 
	 * @param url
	 *            服务器地址
	 * @param oldtype
	 *            请求的类型
	 * @param page
	 *            请求的页数
	 * @param count
	 *            请求的每页的条数
	 * @param isfirst
	 *            是否是第一页如果是第一页，就清除旧的缓存，加入新的缓存
	 * @return Data
	 */
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data;
		// A "FAV_TAG" prefix reads favourites for the rest of the type string, e.g. "FAV_TAGnews"
		// gives "news"; that path never writes the cache.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page,
					count);
		} else {
			String json = DNDataSource.list_FromNET(url, oldtype, page, count,parttype,isfirst);
			data = parseJson(json);
			// Only a non-empty first page replaces the cache: rows for this listtype are deleted,
			// then the JSON is stored under type plus page, e.g. "news0".
			if (isfirst && data != null && data.list != null
					&& data.list.size() > 0) {// 第一页就更新本地缓存，并清除原有的缓存
				DBHelper.getDBHelper().delete("listinfo", "listtype=?",
						new String[] { oldtype });
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}

	/**
	 * 解析json返回Data对象
	 * 
	 * @param json
	 * @throws Exception
	 */
	public Data parseJson(String json) throws Exception {
		// Parses with the fragment's own type field, not the type passed to the caller.
		return MyJsonDao.parseJson(json, type);
	}

}
