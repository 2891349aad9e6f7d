/*
 * Turns a Date into text relative to the current time, falling back to an absolute yyyy-MM-dd
 * HH:mm string, and formats dates with any pattern.
 */
package com.ellavel.yzcz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 解析时间***前
 * */
public class StringUtils {
	/*
	 * 比较时间之差
	 */
	public static String timeStatus(Date eDate){
		String timeString = null;
		
		Date cDate         = new Date();
		long eTamp         = eDate.getTime();
		long cTamp         = cDate.getTime();
		// dTamp is the age in milliseconds; a date at or after now goes straight to the absolute
		// format.
		long dTamp         = cTamp - eTamp;
		
		if (dTamp > 0){
			// Integer division floors each unit. For example, 7,500,000 ms gives 7500 s, then 125
			// minutes, then 2 hours. An age of 24 hours or more uses the absolute format.
			long dSecond = dTamp / 1000;
			if (dSecond < 60){
				//1分钟
				timeString = "刚刚";
			}else{
				long dMinue = dSecond / 60;
				if (dMinue < 60){
					//1小时
					timeString = dMinue + "分钟前";
				}else{
					long dHour = dMinue / 60;
					if (dHour < 24){
						//1天
						timeString = dHour + "小时前";
					}else{
						timeString = timeConvert(eDate);
					}
				}
			}
		}else{
			timeString = timeConvert(eDate);
		}
		
		
		return timeString;		
	}
	/* 格式化时间*/
	public static String timeConvert(Date date){
		return timeConvert("yyyy-MM-dd HH:mm", date);	
	}
	/* 输入格式、输入时间，转为字符串
	 * pattern  格式
	 * date         Date对象
	 * */
	public static String timeConvert(String pattern, Date date){
		// A new formatter is built on each call, and a null date throws.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
	
	
}
