/*
 * Stand-in for the usage-time statistics service (com.ellavel.apptime), whose statistics server
 * cannot be had here. Nothing is recorded or sent anywhere.
 */
package com.ellavel.apptime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppTimeStatisticsService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
