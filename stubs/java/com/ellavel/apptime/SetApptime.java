/*
 * Stand-in for the usage-time statistics service (com.ellavel.apptime), whose statistics server
 * cannot be had here. Nothing is recorded or sent anywhere.
 */
package com.ellavel.apptime;

import java.util.Date;

public class SetApptime {
	public SetApptime(Date start, String type, String id, String source) {
	}

	public void up_end_time(Date start, Date end, String flag) {
	}

	public void up_end_time(Date start, Date end, String id, String flag) {
	}
}
