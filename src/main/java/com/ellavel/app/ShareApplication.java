package com.ellavel.app;

import java.util.List;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageWorker;

/**
 * 应用全局状态. The manifest's application: it holds the process-wide context the static helpers
 * (Utils, PerfHelper, DBHelper, Urls) read, the shared thumbnail worker and the current item list.
 */
public class ShareApplication extends Application {
	/** The application context; set first in onCreate, before any activity runs. */
	public static Context mContext;
	/** The shared thumbnail worker; null until InitAcitvity creates it. */
	public static ImageWorker mImageWorker;
	/** The article or picture list being viewed (the same list object, not a copy). */
	public static List<Listitem> items;
	public static boolean debug = false;

	@Override
	public void onCreate() {
		mContext = this;
		super.onCreate();
	}

	/** 版本号: the versionName from the manifest. */
	public static String getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
