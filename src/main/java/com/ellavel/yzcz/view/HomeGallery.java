/*
 * Makes a Gallery move one item per swipe, and keeps mostly-horizontal drags away from the parent.
 */
package com.ellavel.yzcz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 像翻页一样的 Gallery：一次滑动只移动一项；在列表头部时横向拖动不让外层列表拦截。
 */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑看上一项，向左滑看下一项
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Skipping super.onFling drops the fling's momentum, so the one-step key move above is the
		// only movement.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Drags that lean vertical still let the parent intercept, so an outer list can scroll.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
