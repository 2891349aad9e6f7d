/*
 * Checks email address format with one precompiled pattern; null does not count as an address.
 */
package com.utils;

import java.util.regex.Pattern;

/**
 * 格式检查
 */
public class RegularUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 是否是正确的邮箱地址 */
	public static boolean getEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
