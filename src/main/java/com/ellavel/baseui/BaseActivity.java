package com.ellavel.baseui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

/**
 * 所有带标题栏界面的基类。标题栏上的按钮在布局里用 android:onClick="things" 指向 things(View)，
 * 由各子类按 view 的 id 处理。
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无系统标题栏；必须在 setContentView 之前，所以这里不加载任何内容
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	/** 标题栏及布局中按钮的点击入口 */
	public abstract void things(View view);
}
