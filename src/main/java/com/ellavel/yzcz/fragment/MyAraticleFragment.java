/*
 * Shows a single article page inside an ImageDetailViewPager and opens its images in a separate
 * viewer activity. After the base setup in addoptoins it installs its own handler. Message 1001
 * builds the article URL from the item and stored settings and loads it into mWebView. Message
 * 10014 saves a share text for the item, and 1004 shows a service error toast.
 */
package com.ellavel.yzcz.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;

@SuppressLint("ValidFragment")
public class MyAraticleFragment extends AraticleFragment {
	/**
	 * Argument key under which newInstance_2 stores the page number.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
	public static AraticleFragment newInstance(int imageNum,ImageDetailViewPager m_ViewPager,FragmentActivity context){
		return newInstance_2(imageNum, m_ViewPager, context);
	}
	public  static MyAraticleFragment newInstance_2(int imageNum,ImageDetailViewPager m_ViewPager,FragmentActivity context) {
		final MyAraticleFragment f = new MyAraticleFragment(m_ViewPager,context);
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}
	public MyAraticleFragment(ImageDetailViewPager m_ViewPager,
			FragmentActivity context) {
		super(m_ViewPager, context);
	}
	/**
	 * Public no-argument constructor so the system can recreate the fragment; the pager and
	 * context are then not passed in.
	 */
	public MyAraticleFragment() {
		super();
	}
	@Override
	public void showImage(String ipath, String url) {
		// 查看大图
		Intent i = new Intent();
		String action = getResources().getString(R.string.activity_wb_showiamge);
		i.setAction(action);
		i.putExtra("path", ipath);
		i.putExtra("isArticle", true);
		startActivity(i);
}
	@Override
	public void addoptoins() {
		super.addoptoins();
	// Assigned after super.addoptoins, so this handler replaces any handler the base class set
	// there.
	handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				time = new SetApptime(start_time, "article",
						item.nid, "net");
				// Query tail added to either article URL: user id, the key from JniUtils,
				// platform, pid and the URL-encoded device model.
				String str = "&uid=" + PerfHelper.getStringData("p_user_setting")
				+ "&e=" + JniUtils.getkey() + "&platform=a&pid="
				+ FinalVariable.pid + "&mobile=" + URLEncoder.encode(Build.MODEL);
				
				String url = "";
				// Items marked "qa" by ListFragment_qa_search use nwwd_article_url; all others use
				// article_url. Both append the nid, font size, date mode and the shared tail.
				if(item.other3.equals("qa")){
					url = mContext.getResources().getString(
						R.string.nwwd_article_url)
						+ item.nid
						+ "&fontsize="
						+ PerfHelper
						.getStringData("p_text_setting")
						+ "&mode="
						+ PerfHelper
						.getStringData(PerfHelper.P_DATE_MODE)
						+ str;
				}else{
					url = mContext.getResources().getString(
						R.string.article_url)
						+ item.nid
						+ "&fontsize="
						+ PerfHelper
						.getStringData("p_text_setting")
						+ "&mode="
						+ PerfHelper
						.getStringData(PerfHelper.P_DATE_MODE)
						+ str;
				}
				if (ShareApplication.debug)
					System.out.println(url);
				mWebView.loadUrl(url);
				break;
			case 10014:
				// The share text is two spaces, the title, a space and msg.obj; it is stored
				// against the item's n_mark.
				shorturl = "  " + item.title + " " + msg.obj;
				DNDataSource.updateRead("readitem",item.n_mark, "shorturl", shorturl);
				break;
			case 1004:
				Utils.showToast("服务异常请稍后...");
				break;
			}
		}
	};
	}
}
