package com.ellavel.yzcz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellavel.yzcz.R;

/**
 * 标题栏。按钮在布局里直接写在它下面（点击用 android:onClick="things"）；属性 hasback、hashome、
 * hassetting、hastitle 为 false 时隐藏 title_back、title_home、title_setting、title_title，
 * title_height 大于 0 时固定标题栏高度。
 */
public class Titles extends RelativeLayout {
	private boolean hasback = true, hashome = true, hassetting = true, hastitle = true;
	private int title_height;

	public Titles(Context context) {
		super(context);
	}

	public Titles(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
	}

	public Titles(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(context, attrs);
	}

	private void readAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.main_title);
		hashome = a.getBoolean(R.styleable.main_title_hashome, true);
		hassetting = a.getBoolean(R.styleable.main_title_hassetting, true);
		hastitle = a.getBoolean(R.styleable.main_title_hastitle, true);
		hasback = a.getBoolean(R.styleable.main_title_hasback, true);
		title_height = a.getDimensionPixelSize(R.styleable.main_title_title_height, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hideIfNot(R.id.title_back, hasback);
		hideIfNot(R.id.title_home, hashome);
		hideIfNot(R.id.title_setting, hassetting);
		hideIfNot(R.id.title_title, hastitle);
	}

	/** 标题栏里有这个按钮且属性为 false 时隐藏它 */
	private void hideIfNot(int id, boolean show) {
		View v = findViewById(id);
		if (v != null && !show) {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (title_height > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(title_height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
