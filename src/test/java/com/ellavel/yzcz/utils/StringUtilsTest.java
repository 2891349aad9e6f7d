/*
 * Checks timeStatus wording by age: 刚刚 for seconds, then minutes and hours ago, and for older
 * dates the same text timeConvert gives with yyyy-MM-dd HH:mm.
 */
package com.ellavel.yzcz.utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void timeStatusGivesMinutesHoursOrTheDate() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", StringUtils.timeStatus(new Date(now - 10 * 1000L)));
		// The extra 500 ms keeps the age clear of the 5-minute mark.
		assertEquals("5分钟前", StringUtils.timeStatus(new Date(now - 5 * 60 * 1000L - 500)));
		assertEquals("3小时前", StringUtils.timeStatus(new Date(now - 3 * 3600 * 1000L - 500)));
		Date old = new Date(now - 2 * 24 * 3600 * 1000L);
		assertEquals(StringUtils.timeConvert("yyyy-MM-dd HH:mm", old), StringUtils.timeStatus(old));
	}
}
