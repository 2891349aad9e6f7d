/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which cannot be had here. Only the
 * members the app calls. The WeChat app is never installed here: isWXAppInstalled() is false and
 * nothing is ever sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// No WeChat app to receive it
				return false;
			}
		};
	}
}
