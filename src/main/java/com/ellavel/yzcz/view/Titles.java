/*
 * A plain RelativeLayout subclass used as the title bar; it adds only the inflation constructor.
 */
package com.ellavel.yzcz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 标题栏。按钮在布局里直接写在它下面（点击用 android:onClick="things"）。
 */
public class Titles extends RelativeLayout {

	public Titles(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
