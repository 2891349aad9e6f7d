/*
 * Stand-in for the ad service (com.ellavel.ad), whose ad server cannot be had here. No ad is ever
 * served. Only the members the app calls.
 */
package com.ellavel.ad;

import android.view.View;

/** Implemented by a list adapter that can show one ad row. */
public interface AdAdapter {
	/** An ad view is ready to be shown in the list. */
	void setAdview(View v);

	/** The ad is closed or failed: take its row out. */
	void remove();
}
