package com.ellavel.loadimage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

/**
 * 图片缓存: a memory LRU cache of decoded bitmaps and a disk cache of the downloaded files, both
 * keyed by the exact string the image was loaded with. There is one cache per unique name (the
 * "images" and "bigimages" users share theirs).
 */
public class ImageCache {
	private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	/** 缓存参数: the name of the cache (its directory under the app cache dir). */
	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	/** Returns the cache of this name, creating it the first time. */
	public static synchronized ImageCache findOrCreateCache(Context context,
			ImageCacheParams cacheParams) {
		ImageCache cache = sCaches.get(cacheParams.uniqueName);
		if (cache == null) {
			cache = new ImageCache(context.getApplicationContext(), cacheParams);
			sCaches.put(cacheParams.uniqueName, cache);
		}
		return cache;
	}

	private ImageCache(Context context, ImageCacheParams cacheParams) {
		// An eighth of the heap, counted in bytes
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mDiskCacheDir = new File(context.getCacheDir(), cacheParams.uniqueName);
		mDiskCacheDir.mkdirs();
	}

	void addBitmapToMemCache(String data, Bitmap bitmap) {
		mMemoryCache.put(data, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/** Decodes the cached file of this key at full size; null when it is not on disk. */
	public Bitmap getBitmapFromDiskCache(String data) {
		File file = getDiskCacheFile(data);
		if (!file.exists()) {
			return null;
		}
		return decodeFile(file.getPath(), null);
	}

	/**
	 * BitmapFactory.decodeFile through a plain FileInputStream (closed here), so the file is read
	 * the same way on a device and on the Robolectric host.
	 */
	static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The file that holds (or will hold) the downloaded bytes of this key. */
	File getDiskCacheFile(String data) {
		return new File(mDiskCacheDir, hashKey(data));
	}

	/** Empties both caches; the cache stays usable afterwards. */
	public void clearCaches() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static String hashKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					key.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
