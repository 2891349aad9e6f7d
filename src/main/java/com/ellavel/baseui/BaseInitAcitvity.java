package com.ellavel.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面的基类。onCreate 记下屏幕尺寸并开始 initDataUserInfo()；数据准备好后子类的 handler 收到
 * 1001（失败 1004），再由 begin_StartActivity() 进入主界面。
 * handler 由子类在调用 super.onCreate 之前建好，这里不创建它。
 */
public class BaseInitAcitvity extends FragmentActivity {
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		finish();
	}

	/** 初始化用户信息：首次运行注册用户并建默认栏目，完成后发 1001，失败发 1004；最后取网络部分 */
	public void initDataUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if ("".equals(PerfHelper.getStringData("p_user_setting"))) {
					try {
						ClientInfo.sendClient_UserInfo();
						initparts();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1004);
						return;
					}
				}
				handler.sendEmptyMessage(1001);
				initNetPart();
			}
		}).start();
	}

	/** 网络部分的预取（子类实现） */
	public void initNetPart() {
	}

	/** 首次运行时按 R.array.second_names 建默认栏目（part_list，part_type "second"） */
	public void initparts() throws Exception {
		String[] names = getResources().getStringArray(R.array.second_names);
		List<part> parts = new ArrayList<part>();
		for (int i = 0; i < names.length; i++) {
			part p = new part();
			p.part_sa = names[i];
			p.part_name = names[i];
			p.part_type = "second";
			p.part_index = i;
			parts.add(p);
		}
		DBHelper.getDBHelper().insert(parts, "part_list", part.class);
	}
}
