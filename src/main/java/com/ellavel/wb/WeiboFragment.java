/*
 * This fragment reuses the Tencent list fragment unchanged except for two overrides. The click
 * override sends the item to the weibo detail activity with sname "sina". The data override always
 * uses the Sina relay URL in place of the url it is given.
 */
package com.ellavel.wb;

import android.content.Intent;

import com.ellavel.entity.Data;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.WeiboListFragment_qq;
import com.utils.FinalVariable;

/**
 * 新浪微博列表。行、分页（pagetime/pageflag/lastid）和解析都与腾讯微博列表相同，
 * 只是经中转服务器取 sname=sina 的微博；点击打开 sname 为 "sina" 的微博正文。
 */
public class WeiboFragment extends WeiboListFragment_qq {

	/**
	 * The account id is not part of the constant. It ends in "wbid=" with no value.
	 */
	private static final String sina_url = "http://push.cms.example/wb/api_v2.php?action=weiboinfo&sname=sina&pid="
			+ FinalVariable.pid + "&wbid=";

	/**
	 * type 是新浪微博帐号（wbid），parttype 是栏目
	 */
	public static WeiboFragment newInstance(String type, String parttype) {
		WeiboFragment tf = new WeiboFragment();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public boolean dealClick(WeiboItemInfo item, int position) {
		Intent intent = new Intent();
		// The action name is a string resource, so the detail activity is chosen by that
		// resource's value.
		intent.setAction(mContext.getResources().getString(R.string.activity_wb_info));
		intent.putExtra("item", item);
		intent.putExtra("sname", "sina");
		mContext.startActivity(intent);
		return true;
	}

	/**
	 * 第一页和加载更多都走这里（见 WeiboListFragment_qq），换成新浪的地址
	 */
	@Override
	public Data getDataFromNet(String url, String oldtype, String page, String lastid, String isfirst,
			String parttype) throws Exception {
		// The url argument is ignored. The page string is extended with a pageflag parameter, so
		// page "0" with isfirst "1" passes "0&pageflag=1".
		return weilist_FromNet(sina_url, oldtype, page + "&pageflag=" + isfirst, lastid, mLength);
	}
}
