package com.ellavel.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/**
 * 工具类: the main-thread handler, toasts, the shared progress dialog and the network check.
 * Toasts and dialog changes are posted to the main thread, so they may be called from any thread.
 */
public class Utils {
	/** Bound to the main looper, whatever thread first loads this class. */
	public static Handler h = new Handler(Looper.getMainLooper());
	/** The one progress dialog shown at a time (set by MyUtils). */
	public static ProgressDialog mypDialog;

	public static void showToast(final int resId) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.mContext, resId,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.mContext, text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Closes the shared progress dialog. Posted, so it runs after a show() that MyUtils posted
	 * before it.
	 */
	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			@Override
			public void run() {
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
				}
			}
		});
	}

	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
