/*
 * Helpers for files under the app directory on external storage: saving and loading cached images
 * in its "image/" subfolder, building file names from URLs, and formatting sizes.
 */
package com.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ellavel.app.ShareApplication;

/**
 * SD卡上的应用目录：图片存在 sdPath + "image/"
 */
public class FileUtils {
	/** 应用目录，以 "/" 结尾 */
	public static String sdPath = Environment.getExternalStorageDirectory()
			.getPath() + "/download/";

	/** 文件大小的文字，如 "0kb"、"512.3kb"、"3.2MB" */
	public static String formatFileSize(long size) {
		// Example: 1536 gives "1.5kb" and 5242880 gives "5MB"; the "0.#" pattern drops a zero
		// decimal and keeps at most one digit.
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "kb";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** 在 sdPath + "image/" 下建文件（已有就返回它） */
	public static File saveSdFile(String fileName) throws IOException {
		File dir = new File(sdPath + "image/");
		// Creates any missing parent folders; an existing file is returned untouched.
		dir.mkdirs();
		File file = new File(dir, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/** 由url得到文件名：字母、数字和 . _ - 以外的字符都换成 _ */
	public static String converPathToName(String path) {
		// Example: "x/y?z=1" becomes "x_y_z_1".
		return path.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** sdPath 下的这个文件是否存在 */
	public static boolean isFileExist(String path) {
		return new File(sdPath + path).exists();
	}

	/** 读取 sdPath + "image/" 下的图片 */
	public static Drawable getImageSd(String fileName) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(sdPath + "image/" + fileName);
		// decodeFile returns null for a missing or undecodable file, which is reported here as
		// FileNotFoundException.
		if (bitmap == null) {
			throw new FileNotFoundException(sdPath + "image/" + fileName);
		}
		return new BitmapDrawable(ShareApplication.mContext.getResources(), bitmap);
	}
}
