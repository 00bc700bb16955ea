package com.belbevik.beiguo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化与年龄计算（时间戳单位均为毫秒）
 */
public class DateTime {

	/**
	 * 当前时间按 pattern 格式化
	 */
	public static String getDateFormated(String pattern) {
		return getDateFormated(pattern, System.currentTimeMillis());
	}

	/**
	 * 毫秒时间戳按 pattern 格式化
	 */
	public static String getDateFormated(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 周岁：从生日（毫秒）到今天过了几个整年
	 */
	public static int getAgeSimple(long birthday) {
		return getAge(birthday)[0];
	}

	/**
	 * 从生日（毫秒）到今天的 {年, 月, 天}，例如 {0, 5, 12} 表示 5 个月零 12 天
	 */
	public static int[] getAge(long birthday) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(birthday);
		return getAge(from, Calendar.getInstance());
	}

	/**
	 * 从 from 到 to 的 {年, 月, 天}
	 */
	public static int[] getAge(Calendar from, Calendar to) {
		int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		int months = to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		int days = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH);
		if (days < 0) {
			// 借一个月：加上 to 前一个月的天数
			months--;
			Calendar lastMonth = (Calendar) to.clone();
			lastMonth.add(Calendar.MONTH, -1);
			days += lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		if (months < 0) {
			years--;
			months += 12;
		}
		return new int[] { years, months, days };
	}
}
