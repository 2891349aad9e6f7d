/*
 * Stand-in for the ad service (com.ellavel.ad), whose ad server cannot be had here. No ad is ever
 * served. Only the members the app calls.
 */
package com.ellavel.ad;

import java.util.ArrayList;

import android.content.Context;

import com.ellavel.entity.Listitem;

public class ClientShowAd {
	/** Prefix of ad icon paths. */
	public static String ad_main = "";

	/** Pop-up ad of this slot: none is served. */
	public void showAdPOP_UP(Context context, int slot, String extra) {
	}

	/** Fixed ad outside the content: none is served. */
	public void showAdFIXED_Out(Context context, int slot, String extra) {
	}

	/** Fixed in-list ad: none is served, so the adapter is never given an ad view. */
	public void showAdFIXED(Context context, int slot, AdAdapter adapter, String extra) {
	}

	/** Ad items for the home gallery: none. */
	public static ArrayList<Listitem> addHomeAd() {
		return new ArrayList<Listitem>();
	}
}
