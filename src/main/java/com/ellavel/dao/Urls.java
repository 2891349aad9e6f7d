/*
 * Server addresses are held as static strings read through ShareApplication.mContext, so that
 * context has to be set before anything touches this class. app_api is built from main in the same
 * static initialisation, after main has been read.
 */
package com.ellavel.dao;

import com.ellavel.app.ShareApplication;
import com.ellavel.yzcz.R;

/**
 * 服务器地址，取自同名的字符串资源（第一次用时读取）
 */
public class Urls {
	/** 内容服务器，末尾没有 "/" */
	public static String main = ShareApplication.mContext.getString(R.string.main);
	public static String home = ShareApplication.mContext.getString(R.string.home);
	public static String list_url = ShareApplication.mContext.getString(R.string.list_url);
	public static String draw_list = ShareApplication.mContext.getString(R.string.draw_list);
	public static String draw_content_url = ShareApplication.mContext
			.getString(R.string.draw_content_url);
	/** 接口（评论数等），参数用 POST 的 action 选择 */
	public static String app_api = main + "/api_v2.php";
}
