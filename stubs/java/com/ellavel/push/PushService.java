/*
 * Stand-in for the push service (com.ellavel.push), whose push server cannot be had here. Nothing
 * is registered and no message is ever pushed.
 */
package com.ellavel.push;

import android.content.Context;

public class PushService {
	public static void push(Context context) {
	}
}
