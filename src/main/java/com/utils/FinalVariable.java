package com.utils;

import com.ellavel.app.ShareApplication;
import com.ellavel.yzcz.R;

/**
 * 产品常量
 */
public class FinalVariable {
	/** 产品id（R.string.pid） */
	public static String pid = ShareApplication.mContext.getString(R.string.pid);
}
