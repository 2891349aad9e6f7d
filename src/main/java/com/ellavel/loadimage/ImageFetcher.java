package com.ellavel.loadimage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 网络图片: an ImageResizer that downloads the image at the URL (the exact key string) over HTTP
 * into the disk cache, then decodes it sampled to the worker's size. Failures give no bitmap.
 */
public class ImageFetcher extends ImageResizer {
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		File file;
		if (mImageCache != null) {
			file = mImageCache.getDiskCacheFile(url);
			if (!file.exists() && !downloadUrlToFile(url, file,
					mImageCache.getDiskCacheDir())) {
				return null;
			}
		} else {
			// No cache: the download only lives until it is decoded
			file = new File(mContext.getCacheDir(), "fetch" + Thread.currentThread().getId());
			if (!downloadUrlToFile(url, file, mContext.getCacheDir())) {
				return null;
			}
		}
		Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(),
				mImageWidth, mImageHeight);
		if (bitmap == null || mImageCache == null) {
			// Not an image (or not kept): drop the file, so a later load fetches it again
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Downloads into a temporary file in dir and renames it to file when complete, so a
	 * half-written download is never taken for a cached one.
	 */
	private static boolean downloadUrlToFile(String urlString, File file, File dir) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = null;
		try {
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(30000);
			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			dir.mkdirs();
			tmp = File.createTempFile("download", ".tmp", dir);
			out = new BufferedOutputStream(new FileOutputStream(tmp), IO_BUFFER_SIZE);
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			if (tmp.renameTo(file)) {
				return true;
			}
		} catch (Exception e) {
			// A bad URL, no connection or an HTTP error: no image
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		}
		return false;
	}
}
