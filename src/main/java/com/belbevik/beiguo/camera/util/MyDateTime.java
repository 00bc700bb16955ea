/*
 * Static helpers that format and parse dates with SimpleDateFormat patterns. Each formatting
 * overload ends in convertDate, which builds a fresh formatter on every call, so the calls share
 * no formatter state.
 */
package com.belbevik.beiguo.camera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与换算（时间戳单位均为毫秒）
 */
public class MyDateTime {

	/**
	 * 按 pattern 格式化日期
	 */
	public static String convertDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getCurrentDateTime() {
		return convertDate(new Date(), "yyyy-MM-dd");
	}

	/**
	 * 按 pattern 解析日期文字，返回毫秒时间戳；解析失败返回 0
	 */
	public static long getTimesTamp(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Zero is also the timestamp of the epoch itself, so the result alone does not show
			// whether parsing failed.
			return 0;
		}
	}

	/**
	 * 当前时间按 pattern 格式化
	 */
	public static String getDateFormated(String pattern) {
		return convertDate(new Date(), pattern);
	}

	/**
	 * 毫秒时间戳按 pattern 格式化
	 */
	public static String getDateFormated(String pattern, long time) {
		return convertDate(new Date(time), pattern);
	}

	public static String getDateFormated(String pattern, Date date) {
		return convertDate(date, pattern);
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间之间相隔的分钟数（end 减 start）；解析失败返回 -1
	 */
	public static int getBetweenMinuteNumber(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long diff = format.parse(end).getTime() - format.parse(start).getTime();
			// Integer division truncates toward zero: a 90-second gap gives 1, and an end 90
			// seconds before start gives -1.
			return (int) (diff / (60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
