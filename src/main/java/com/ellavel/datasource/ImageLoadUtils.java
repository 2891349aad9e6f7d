/*
 * Images are downloaded on the calling thread and decoded with the application resources. The
 * result always goes to the handler as message 1009, even when the download fails. One variant
 * resolves relative paths against Urls.main. The other saves the raw bytes to a file, but only
 * when they decode.
 */
package com.ellavel.datasource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

/**
 * 同步下载图片（在工作线程里调用），结果以 what=1009、obj=DataTransport 发给 handler
 */
public class ImageLoadUtils {

	/**
	 * 下载并解码；失败时 DataTransport.bit 为 null
	 */
	public static void downloadFile(String url, Handler h) {
		DataTransport dt = new DataTransport();
		dt.url = url;
		try {
			// Paths not starting with "http" are joined to Urls.main, which has no trailing slash.
			// For example, "/img/a.jpg" becomes main + "/img/a.jpg".
			String u = url.startsWith("http") ? url : Urls.main + url;
			dt.bit = decode(JsonDao.download(u));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This message goes out even after an exception, with url set and bit left null.
		Message msg = h.obtainMessage(1009, dt);
		h.sendMessage(msg);
	}

	/**
	 * 下载、解码，并存到 FileUtils.sdPath + "image/" + prefix + converPathToName(url)；失败时 obj 为 null
	 */
	public static void downloadFile(String url, String prefix, Handler h) {
		DataTransport dt = null;
		FileOutputStream os = null;
		try {
			// This variant does not resolve relative paths, so url must already be absolute.
			byte[] b = JsonDao.download(url);
			BitmapDrawable bit = decode(b);
			// Bytes that do not decode are never written, so no broken file is left on the card.
			if (bit != null) {
				File file = FileUtils.saveSdFile(prefix + FileUtils.converPathToName(url));
				os = new FileOutputStream(file);
				os.write(b);
				dt = new DataTransport();
				dt.url = url;
				dt.bit = bit;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// dt is still null after any failure, so the receiver gets a null obj here. The first
		// variant sends an object with a null bit instead.
		Message msg = h.obtainMessage(1009, dt);
		h.sendMessage(msg);
	}

	private static BitmapDrawable decode(byte[] b) {
		// decodeByteArray gives null for bytes that are not an image, and that null is passed on.
		Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
		if (bm == null) {
			return null;
		}
		return new BitmapDrawable(ShareApplication.mContext.getResources(), bm);
	}
}
