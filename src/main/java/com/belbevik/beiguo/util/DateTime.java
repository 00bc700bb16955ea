/*
 * Formats millisecond timestamps and computes ages. getAge(long) treats a birthday on the same
 * calendar date as timestamp 0 as unset. Any other birthday goes to getAge(Calendar, Calendar),
 * which counts whole months between the two dates at midnight and then the days left over.
 */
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
	 * 从生日（毫秒）到今天的 {年, 月, 天}，例如 {0, 5, 12} 表示 5 个月零 12 天；
	 * 未设置的生日（0，注册时作为它那天的日期发出）没有年龄：{0, 0, 0}
	 */
	public static int[] getAge(long birthday) {
		// Compares formatted dates in the default time zone, so any birthday that falls on that
		// same calendar day counts as unset.
		if (getDateFormated("yyyy-MM-dd", birthday).equals(getDateFormated("yyyy-MM-dd", 0))) {
			return new int[3];
		}
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(birthday);
		return getAge(from, Calendar.getInstance());
	}

	/**
	 * 从 from 到 to 的 {年, 月, 天}：先数满了几个月，余下的是天数
	 */
	public static int[] getAge(Calendar from, Calendar to) {
		Calendar start = startOfDay(from);
		Calendar end = startOfDay(to);
		int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		Calendar passed = (Calendar) start.clone();
		passed.add(Calendar.MONTH, months);
		// From the 20th of one month to the 10th two months later, the first guess of 2 months
		// lands after the end, so it becomes 1 month and the days are counted from the 20th of the
		// middle month.
		if (passed.after(end)) {
			months--;
			passed = (Calendar) start.clone();
			passed.add(Calendar.MONTH, months);
		}
		// 四舍五入，避开夏令时造成的 23/25 小时
		int days = (int) Math.round((end.getTimeInMillis() - passed.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
		// 17 whole months give 1 year and 5 months.
		return new int[] { months / 12, months % 12, days };
	}

	private static Calendar startOfDay(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		// Clearing the time fields puts both ends at midnight, so the result depends only on the
		// calendar dates.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
