/*
 * Stand-in for the ad service (com.ellavel.ad), whose ad server cannot be had here. No ad is ever
 * served. Only the members the app calls.
 */
package com.ellavel.ad;

import android.view.View;

/** The full-screen start-up ad over root: none is served, so startup never waits for it. */
public class ShowFullAd {
	public boolean isclick = false;
	public boolean hasFullAd = false;

	public ShowFullAd(View root) {
	}

	public void execute() {
	}
}
