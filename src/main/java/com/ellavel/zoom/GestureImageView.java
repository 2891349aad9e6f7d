/*
 * Shows one image in a pager page, fitted and centred by a base matrix, with the user's zoom and
 * pan kept in a second matrix that is multiplied onto it for drawing. Pinch zooms between 1x and
 * 3x, double tap toggles between fit and 2x at the tap point, and a drag pans only while zoomed.
 * After every change, applyMatrix clamps the image so that no gap shows inside the view, and the
 * pager asks canScrollHorizontally before it takes a drag. A new image or a new view size resets
 * the zoom.
 */
package com.ellavel.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ellavel.baseview.ImageDetailViewPager;

/**
 * 翻页控件里的大图：默认居中适配，双指或双击放大，放大后拖动平移。图片放大且还能向拖动方向
 * 平移时 canScrollHorizontally 为 true，ViewPager 就不会抢走这次拖动。
 */
public class GestureImageView extends ImageView {

	/** 所在的 ImageDetailViewPager 翻到新一页时回调 */
	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	/**
	 * Zoom limits relative to the fitted size, where 1 means fitted.
	 */
	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private ImageDetailViewPager mViewPager;
	/** 适配视图的基础矩阵、用户缩放平移的矩阵、两者相乘的结果 */
	private Matrix mBaseMatrix, mSuppMatrix, mDrawMatrix;
	private final float[] mValues = new float[9];
	/**
	 * Image bounds on screen, filled by displayRect and then read by applyMatrix and
	 * canScrollHorizontally.
	 */
	private final RectF mRect = new RectF();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Example: at scale 2.5, a pinch factor of 1.5 would reach 3.75, so the factor
				// becomes 3 / 2.5 = 1.2 and the zoom lands at 3.
				float factor = detector.getScaleFactor();
				// 缩放范围 1 到 MAX_SCALE
				if (scale * factor < 1.0f) {
					factor = 1.0f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Distances are the previous position minus the current one, hence the negation
				// when posting the translation.
				if (getScale() > 1.0f && !mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 threshold treats float noise around 1 as fitted; reset returns to fit,
				// and otherwise the zoom doubles around the tap point.
				if (getScale() > 1.01f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	public void setViewPager(ImageDetailViewPager pager) {
		mViewPager = pager;
	}

	/** 登记到 setViewPager 给出的翻页控件上 */
	public void setOnPageChangeCallback(OnPageChangeCallback callback) {
		// setViewPager must be called first, because this goes straight to mViewPager.
		mViewPager.addOnPageChangeCallback(callback);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Reports no scrollable content at fit or when there is no image, which lets the pager
		// turn the page; the half-pixel margin absorbs float rounding at the edges.
		if (getScale() <= 1.0f || !displayRect()) {
			return false;
		}
		if (direction > 0) {
			return mRect.right > getWidth() + 0.5f;
		}
		return mRect.left < -0.5f;
	}

	/** 重新按视图大小居中适配图片，并取消缩放。图片还没有尺寸时（加载中的占位）不处理 */
	private void updateBaseMatrix() {
		// ImageView 的构造函数里就可能调到 setImageDrawable，此时矩阵还没建
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		// Both matrices are reset, so any zoom is lost; without a size or an image, the base stays
		// identity until onSizeChanged or a new image calls this again.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 限制平移范围（比视图小的方向居中），然后显示 */
	private void applyMatrix() {
		if (displayRect()) {
			float dx = 0, dy = 0;
			int w = getWidth(), h = getHeight();
			// Example: in a view 1080 wide, an image 800 wide with left 100 gets dx = 140 - 100 =
			// 40, which centres it; an image 2000 wide with left 50 gets dx = -50, which pulls its
			// edge flush.
			if (mRect.width() <= w) {
				dx = (w - mRect.width()) / 2 - mRect.left;
			} else if (mRect.left > 0) {
				dx = -mRect.left;
			} else if (mRect.right < w) {
				dx = w - mRect.right;
			}
			if (mRect.height() <= h) {
				dy = (h - mRect.height()) / 2 - mRect.top;
			} else if (mRect.top > 0) {
				dy = -mRect.top;
			} else if (mRect.bottom < h) {
				dy = h - mRect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	/** 图片当前显示区域放进 mRect；没有图片时返回 false */
	private boolean displayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return false;
		}
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(mRect);
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only uniform scales and translations are ever posted, so the x scale is the zoom.
		return mValues[Matrix.MSCALE_X];
	}
}
