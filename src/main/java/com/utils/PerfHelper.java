/*
 * Wraps one SharedPreferences file named "perf": getters return "", false or 0 for absent keys,
 * and each setter commits a single value synchronously.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 保存设置（SharedPreferences）。第一次用时从 ShareApplication.mContext 取得。
 */
public class PerfHelper {
	/** 屏幕宽（像素） */
	public static final String P_PHONE_W = "p_phone_w";
	/** 屏幕高（像素） */
	public static final String P_PHONE_H = "p_phone_h";
	/** 白天/黑夜模式："day" */
	public static final String P_DATE_MODE = "p_date_mode";

	private static SharedPreferences sp;

	/**
	 * Synchronized so that concurrent first calls create the instance only once;
	 * ShareApplication.mContext must be set by then.
	 */
	private static synchronized SharedPreferences getSp() {
		if (sp == null) {
			sp = ShareApplication.mContext.getSharedPreferences("perf",
					Context.MODE_PRIVATE);
		}
		return sp;
	}

	/** 没有这个键时返回 "" */
	public static String getStringData(String key) {
		return getSp().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return getSp().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return getSp().getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		getSp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		getSp().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		getSp().edit().putInt(key, value).commit();
	}
}
