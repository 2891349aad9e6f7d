/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which cannot be had here. Only the
 * members the app calls. The WeChat app is never installed here: isWXAppInstalled() is false and
 * nothing is ever sent to WeChat.
 */
package com.tencent.mm.sdk.platformtools;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class Util {
	/** The bitmap as PNG bytes; recycled afterwards when needRecycle. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
