/*
 * Base class for the start screen. onCreate stores the screen width and height through PerfHelper
 * for later layout calculations, then calls initDataUserInfo, which does nothing here.
 * begin_StartActivity opens the main screen through the activity_main action and finishes this
 * one.
 */
package com.ellavel.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

/**
 * 启动界面的基类。onCreate 记下屏幕尺寸并开始 initDataUserInfo()；数据准备好后子类的 handler 收到
 * 1001（失败 1004），再由 begin_StartActivity() 进入主界面。
 * handler 由子类在调用 super.onCreate 之前建好，这里不创建它。
 */
public class BaseInitAcitvity extends FragmentActivity {
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to be called before any content is set, so it runs before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 屏幕宽高，后面的界面都按它计算布局
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, dm.widthPixels);
		PerfHelper.setInfo(PerfHelper.P_PHONE_H, dm.heightPixels);
		initDataUserInfo();
	}

	/** 离开启动界面，进入主界面 */
	public void begin_StartActivity() {
		Intent intent = new Intent();
		intent.setAction(getString(R.string.activity_main));
		startActivity(intent);
		overridePendingTransition(R.anim.init_in, R.anim.init_out);
		// Finishing keeps the back key from returning to the start screen.
		finish();
	}

	/** 初始化用户信息（注册、默认设置、栏目），在线程里做，完成后给 handler 发 1001，失败发 1004；子类实现 */
	public void initDataUserInfo() {
	}

	/** 网络部分的预取（子类实现） */
	public void initNetPart() {
	}

	/** 首次运行时建本地栏目；这个应用的栏目（作者列表）都由子类从服务器取，这里没有要建的 */
	public void initparts() throws Exception {
	}
}
