package com.ellavel.loadimage;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellavel.dao.JsonDao;

/**
 * 网络图片: an ImageResizer that downloads the image at the URL (the exact key string) over HTTP
 * into the disk cache of its ImageCache, then decodes it sampled to the worker's size. Failures
 * give no bitmap.
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		File file = mImageCache.getDiskCacheFile(url);
		if (!file.exists() && !downloadUrlToFile(url, file)) {
			return null;
		}
		Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(),
				mImageWidth, mImageHeight);
		if (bitmap == null) {
			// Not an image: drop the file, so a later load fetches it again
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Downloads into a temporary file beside file and renames it to file when complete, so a
	 * half-written download is never taken for a cached one.
	 */
	private static boolean downloadUrlToFile(String urlString, File file) {
		File tmp = null;
		try {
			byte[] bytes = JsonDao.download(urlString);
			file.getParentFile().mkdirs();
			tmp = File.createTempFile("download", ".tmp", file.getParentFile());
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			// A bad URL, no connection or an HTTP error: no image
			return false;
		} finally {
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		}
	}
}
