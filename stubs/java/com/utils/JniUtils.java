/*
 * Stand-in for the Java face of the app's native key library, which cannot be had here. It gives
 * an empty key: nothing hidden is decoded or made up.
 */
package com.utils;

public class JniUtils {
	public static String getkey() {
		return "";
	}
}
