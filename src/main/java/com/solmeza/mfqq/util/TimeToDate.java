/*
 * Static date helpers built on SimpleDateFormat and Calendar in the default time zone and locale.
 * Epoch-second strings become formatted text, pattern strings become Date objects or other
 * patterns, and yyyy-MM-dd strings become weekday labels. getDate reduces two millisecond
 * timestamps to calendar days and counts the days between them through differentDays, keeping the
 * result in the static daySub as well. getDateStrToDateStr, getDateByStr2 and getStringToDate
 * print a ParseException and return null.
 */
package com.solmeza.mfqq.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeToDate {

	private static int daySub;

	public static String timeToDate(String str, String format) {
		if (str == null || str.isEmpty() || str.equals("null")) {
			return "";
		}
		String formatnow = null;// yyyy-MM-dd HH:mm:ss
		if (format == null || format.isEmpty()) {
			formatnow = "yyyy-MM-dd HH:mm:ss";
		} else {
			formatnow = format;
		}

		SimpleDateFormat sdf2 = new SimpleDateFormat(formatnow);
		// The input is in seconds, and appending "000" makes milliseconds, so "1500000000" becomes
		// 1500000000000 ms; a non-numeric string throws NumberFormatException.
		return sdf2.format(new Date(Long.valueOf(str + "000")));
	}

	public static String getDayofweek(String date, boolean notoday) {
		String day = null;
		Calendar calendar = Calendar.getInstance();
		// An empty date means now; otherwise the date must parse as yyyy-MM-dd.
		if (date.equals("")) {
			calendar.setTime(new Date(System.currentTimeMillis()));
		} else {
			calendar.setTime(new Date(getDateByStr2(date).getTime()));
		}
		int DayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (DayofWeek == Calendar.MONDAY)
			day = "周一";
		if (DayofWeek == Calendar.TUESDAY)
			day = "周二";
		if (DayofWeek == Calendar.WEDNESDAY)
			day = "周三";
		if (DayofWeek == Calendar.THURSDAY)
			day = "周四";
		if (DayofWeek == Calendar.FRIDAY)
			day = "周五";
		if (DayofWeek == Calendar.SATURDAY)
			day = "周六";
		if (DayofWeek == Calendar.SUNDAY)
			day = "周日";
		if (!notoday) {
			java.util.Date today = new java.util.Date();
			Calendar c = Calendar.getInstance();
			c.setTime(today);
			c.add(Calendar.DATE, 1);
			java.util.Date tomorrow = c.getTime();
			Log.d("dds", date + "/"
					+ new SimpleDateFormat("yyyy-MM-dd").format(today) + "/"
					+ new SimpleDateFormat("yyyy-MM-dd").format(tomorrow));
			// Today and tomorrow are matched by exact string comparison with zero-padded
			// yyyy-MM-dd text, so only a date written that way is relabelled.
			if (date.equals(new SimpleDateFormat("yyyy-MM-dd").format(today))) {
				day = "今天";
			} else if (date.equals(new SimpleDateFormat("yyyy-MM-dd")
					.format(tomorrow))) {
				day = "明天";
			}

		}

		return day;
	}

	/*
	 * 将日期格式模板oldFormat中的日期转换成newFormat模板中的日期，如
	 * getDateStrToDateStr("2007-03-26", "yyyy-MM-dd", "yyyy年 MM月dd日");
	 */
	public static String getDateStrToDateStr(String sDate, String oldFormat,
			String newFormat) {
		Calendar cal = Calendar.getInstance();
		String str = null;
		try {
			SimpleDateFormat s = new SimpleDateFormat(oldFormat);
			Date d = s.parse(sDate);
			cal.setTime(d);
			s = new SimpleDateFormat(newFormat);
			str = s.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str;
	}

	public static Date getDateByStr2(String dd) {
		Date date = null;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sd.parse(dd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static int getDate(Long startdate, Long endDate) {
		String startDate1 = null;
		String endDate2 = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Long startDate = new Long(startdate);
		Long endtDate = new Long(endDate);

		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so the result counts
		// calendar-day boundaries, not 24-hour spans.
		startDate1 = sdf.format(startDate);
		endDate2 = sdf.format(endtDate);

		Date date2 = null;
		Date date = null;
		try {
			date = sdf.parse(startDate1);
			date2 = sdf.parse(endDate2);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 相差的天数
		daySub = differentDays(date, date2);
		return daySub;
	}

	public static int differentDays(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		int day1 = cal1.get(Calendar.DAY_OF_YEAR);
		int day2 = cal2.get(Calendar.DAY_OF_YEAR);

		int year1 = cal1.get(Calendar.YEAR);
		int year2 = cal2.get(Calendar.YEAR);
		// Across years, the length of every year from year1 up to but not including year2 is added
		// to the day-of-year difference; day 365 of a 365-day year to day 1 of the next gives 365
		// + (1 - 365) = 1.
		if (year1 != year2) // 不同年
		{
			int timeDistance = 0;
			for (int i = year1; i < year2; i++) {
				// Leap years are divisible by 4, except centuries not divisible by 400.
				if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
				{
					timeDistance += 366;
				} else // 不是闰年
				{
					timeDistance += 365;
				}
			}

			return timeDistance + (day2 - day1);
		} else // 同一年
		{
			System.out.println("判断day2 - day1 : " + (day2 - day1));
			return day2 - day1;

		}
	}

	/**
	 * 字符串转化为Date格式
	 * 
	 * @param time
	 * @param fmt
	 * @return
	 */
	public static Date getStringToDate(String time, String fmt) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);// 设定格式

		Date date = null;
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
