/*
 * Shows one entry of ShareApplication.items in a WebView and records that it was read.
 * onCreateView picks the entry by the "resId" argument and calls addoptoins to set up the WebView
 * and create the handler. It then inserts the read record, asks the handler to load the page
 * (1001) and requests a short link, which comes back as 10014. Taps on images inside the page
 * reach showImage through the "article" JavaScript bridge, and gestures go to mlistener when one
 * is set. A pager that recycles the page calls cancelWork to stop it.
 */
package com.ellavel.basefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;

import java.util.Date;

/**
 * 一篇文章（WebView）。文章是 ShareApplication.items 里第 resId 个。
 *
 * handler 的消息：1001 加载文章页面; 10014 短链接好了（obj）; 1004 页面加载失败
 */
@SuppressLint("ValidFragment")
public class AraticleFragment extends Fragment {
	/**
	 * Argument key holding the entry's index into ShareApplication.items.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
	public Context mContext;
	public Listitem item;
	public WebView mWebView;
	public Handler handler;
	/** 阅读时间统计 */
	public SetApptime time;
	public Date start_time;
	public String shorturl;
	/** 所在的 pager（单篇文章时为 null）；pager 自己处理手势 */
	ImageDetailViewPager m_ViewPager;
	/** 没有 pager 时手势交给它 */
	ImageDetailViewPager.OnViewListener mlistener;
	View mLoading;

	public AraticleFragment() {
	}

	/**
	 * When the system recreates the fragment it uses the no-argument constructor, so m_ViewPager
	 * and mContext stay null; onCreateView then falls back to getActivity for the context.
	 */
	public AraticleFragment(ImageDetailViewPager m_ViewPager, FragmentActivity context) {
		this.m_ViewPager = m_ViewPager;
		this.mContext = context;
	}

	public static AraticleFragment newInstance(int imageNum, ImageDetailViewPager m_ViewPager,
			FragmentActivity context) {
		final AraticleFragment f = new AraticleFragment(m_ViewPager, context);
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}

	public void setMlistener(ImageDetailViewPager.OnViewListener l) {
		mlistener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		// Without arguments the first entry is shown. ShareApplication.items must be set and must
		// hold this index, or get throws.
		int position = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : 0;
		item = ShareApplication.items.get(position);
		View v = inflater.inflate(R.layout.article_fragment, container, false);
		mWebView = (WebView) v.findViewById(R.id.article_webvew);
		mLoading = v.findViewById(R.id.loading);
		start_time = new Date();
		// addoptoins creates handler, so it has to run before the sendEmptyMessage below;
		// otherwise handler is still null.
		addoptoins();
		// The read record must exist before the short URL (10014) is saved on it.
		DNDataSource.insertRead(item.n_mark, item.icon);
		// The message is queued, so the page load starts on the handler's thread after
		// onCreateView returns.
		handler.sendEmptyMessage(1001);
		try {
			// An exception from the short-link request is only printed, so the view is still
			// returned and the article still loads.
			WeiboShareDao.weibo_get_shortid(item.nid, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * WebView 的设置和 handler。子类先调 super.addoptoins() 再换自己的 handler。
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void addoptoins() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes ArticleJs to page scripts as window.article; the script injected in
		// onPageFinished calls its showImage.
		mWebView.addJavascriptInterface(new ArticleJs(), "article");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoading.setVisibility(View.GONE);
				// 点击文章里的图片 → showImage(图片的 src, 完整地址)
				view.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
						+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){"
						+ "window.article.showImage(this.getAttribute('src'),this.src);};}})()");
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				handler.sendEmptyMessage(1004);
			}
		});
		// The detector only reports gestures. Its callbacks return false or nothing and the touch
		// listener below returns false, so the WebView still scrolls and zooms.
		final GestureDetector detector = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (mlistener != null) {
							mlistener.onDoubleTap();
						}
						return false;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mlistener != null) {
							mlistener.onSingleTapConfirmed();
						}
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (mlistener != null) {
							mlistener.onLongPress();
						}
					}
				});
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		// The handler is created on the thread that calls addoptoins. A subclass that assigns its
		// own handler after super.addoptoins() receives the 1001 sent from onCreateView and any
		// later 10014 and 1004.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					mWebView.loadUrl(mContext.getResources().getString(R.string.article_url) + item.nid);
					break;
				case 10014:
					// For example, title "Spring" and obj "abc" give "  Spring abc".
					// BaseArticleActivity splits this form at its last space.
					shorturl = "  " + item.title + " " + msg.obj;
					DNDataSource.updateRead("readitem", item.n_mark, "shorturl", shorturl);
					break;
				case 1004:
					Utils.showToast(R.string.network_error);
					break;
				}
			}
		};
	}

	/**
	 * 点击文章里的图片
	 *
	 * @param ipath 图片在页面里的地址（可能是相对地址）
	 * @param url 图片的完整地址
	 */
	public void showImage(String ipath, String url) {
	}

	/**
	 * 页面被 pager 回收：停止加载
	 */
	public void cancelWork() {
		// Only a pending 1001 is removed; a 10014 that arrives later still updates the read
		// record.
		if (handler != null) {
			handler.removeMessages(1001);
		}
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// time is not assigned in this class. When it is set, pause reports with "1" and destroy
		// with "0", both measured from the start_time set in onCreateView.
		if (time != null) {
			time.up_end_time(start_time, new Date(), item.nid, "1");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.up_end_time(start_time, new Date(), item.nid, "0");
		}
	}

	/**
	 * 页面里的 javascript 调用（window.article）
	 */
	class ArticleJs {
		@JavascriptInterface
		public void showImage(final String ipath, final String url) {
			// JavaScript bridge methods run off the main thread, so the call is posted onto
			// Utils.h and the fragment's showImage runs on that handler's thread.
			Utils.h.post(new Runnable() {
				@Override
				public void run() {
					AraticleFragment.this.showImage(ipath, url);
				}
			});
		}
	}
}
