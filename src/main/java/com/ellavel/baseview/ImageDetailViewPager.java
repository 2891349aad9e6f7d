/*
 * A ViewPager for large images and article pages that watches gestures without taking them from
 * its children. dispatchTouchEvent feeds each event to a GestureDetector before normal dispatch,
 * so taps, double taps, long presses and edge flings reach OnViewListener even when a child
 * consumes the touch. The pager keeps its own page-change listener slot for itself and forwards
 * each event to the listener set through setOnPageChangeListener. onPageSelected also goes to
 * every registered OnPageChangeCallback.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellavel.zoom.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图 / 正文的翻页控件。页面里的子控件（缩放图片、WebView）会自己消费触摸，所以手势在
 * dispatchTouchEvent 里旁听，再交给 OnViewListener；翻到新的一页时通知注册的
 * GestureImageView.OnPageChangeCallback。
 */
public class ImageDetailViewPager extends ViewPager {

	public interface OnViewListener {
		void onSingleTapConfirmed();

		void onDoubleTap();

		void onLongPress();

		/** 在第一页继续向右滑 */
		void onLeftOption(boolean isLeft);

		/** 在最后一页继续向左滑 */
		void onRightOption(boolean isRight);
	}

	private OnViewListener mOnViewListener;
	private OnPageChangeListener mOnPageChangeListener;
	private final List<GestureImageView.OnPageChangeCallback> mPageCallbacks = new ArrayList<GestureImageView.OnPageChangeCallback>();
	private GestureDetector mGestureDetector;

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// There is no null check because the detector only receives events while
				// mOnViewListener is set.
				mOnViewListener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mOnViewListener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mOnViewListener.onLongPress();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings count. For example, velocityX 800 and velocityY
				// 300 on page 0 call onLeftOption(true).
				if (getAdapter() == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (velocityX > 0 && getCurrentItem() == 0) {
					mOnViewListener.onLeftOption(true);
				} else if (velocityX < 0 && getCurrentItem() == getAdapter().getCount() - 1) {
					mOnViewListener.onRightOption(true);
				}
				// Returns false so that ViewPager still handles the fling itself.
				return false;
			}
		});
		// r7 的 ViewPager 只有一个监听位置：内部占用它，再转给外部监听和图片的回调
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
				for (GestureImageView.OnPageChangeCallback callback : mPageCallbacks) {
					callback.changeIndex(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// The listener is stored instead of being passed to super, because super's slot holds the
		// forwarding listener set in the constructor.
		mOnPageChangeListener = listener;
	}

	public void setOnViewListener(OnViewListener listener) {
		mOnViewListener = listener;
	}

	/** 翻页时通知 callback.changeIndex(页码)；同一个 callback 只登记一次 */
	public void addOnPageChangeCallback(GestureImageView.OnPageChangeCallback callback) {
		if (!mPageCallbacks.contains(callback)) {
			mPageCallbacks.add(callback);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnViewListener != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		// The result comes from normal dispatch; the detector's own result is ignored.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// 多点缩放时 ViewPager 的 pointerIndex out of range
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Same guard as onInterceptTouchEvent, for the pointer-index error during multi-touch
			// zoom.
			return false;
		}
	}
}
