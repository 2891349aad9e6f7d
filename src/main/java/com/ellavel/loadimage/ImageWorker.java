package com.ellavel.loadimage;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * 异步加载图片: loads a bitmap for an ImageView off the main thread, through the memory cache of
 * its ImageCache, and sets it on the main thread. The key is String.valueOf(data). The view's tags
 * are left to the app: the pending load of each view is kept in a weak map, touched on the main
 * thread only, so a reused or cancelled view never gets a stale bitmap.
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageWorker");
					t.setDaemon(true);
					return t;
				}
			});
	/** The load each view is waiting for (main thread only). */
	private static final Map<ImageView, BitmapWorkerTask> sPending = new WeakHashMap<ImageView, BitmapWorkerTask>();

	protected Context mContext;
	public ImageCache mImageCache;
	private ImageWorkerAdapter mImageWorkerAdapter;
	private boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Shows the bitmap of data in imageView: at once from the memory cache, otherwise after a
	 * background load. The view is cleared while it waits.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		String key = String.valueOf(data);
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask pending = sPending.get(imageView);
		if (pending != null) {
			if (pending.key.equals(key)) {
				// The same image is already on its way to this view
				return;
			}
			pending.cancel();
		}
		BitmapWorkerTask task = new BitmapWorkerTask(data, key, imageView);
		sPending.put(imageView, task);
		imageView.setImageDrawable(null);
		task.future = sExecutor.submit(task);
	}

	/** Stops the load pending for this view, if any. */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = sPending.remove(imageView);
		if (task != null) {
			task.cancel();
		}
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/** 是否淡入 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/** Makes the bitmap for data; runs on a background thread. Null when it cannot be had. */
	protected abstract Bitmap processBitmap(Object data);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask implements Runnable {
		final Object data;
		final String key;
		final WeakReference<ImageView> imageViewReference;
		volatile boolean cancelled;
		Future<?> future;

		BitmapWorkerTask(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		void cancel() {
			cancelled = true;
			if (future != null) {
				future.cancel(false);
			}
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			Bitmap bitmap = null;
			try {
				bitmap = processBitmap(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				mImageCache.addBitmapToMemCache(key, bitmap);
			}
			final Bitmap result = bitmap;
			Utils.h.post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = imageViewReference.get();
					// Only the load the view still waits for may set its image
					if (imageView == null || sPending.get(imageView) != BitmapWorkerTask.this) {
						return;
					}
					sPending.remove(imageView);
					if (!cancelled && result != null) {
						setImageBitmap(imageView, result);
					}
				}
			});
		}
	}

	/** 图片来源适配器: gives the load key of each page and their number. */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
