/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which cannot be had here. Only the
 * members the app calls. The WeChat app is never installed here: isWXAppInstalled() is false and
 * nothing is ever sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
