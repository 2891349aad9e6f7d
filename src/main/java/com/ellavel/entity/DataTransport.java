package com.ellavel.entity;

import android.graphics.drawable.Drawable;

/**
 * 下载图片后交给 Handler 的数据：请求的 url 和图片（BitmapDrawable）
 */
public class DataTransport {
	public String url;
	public Drawable bit;
}
