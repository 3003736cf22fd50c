/*
 * Turns timestamps into display strings and parses strings back into timestamps. The relative
 * formatters (past, future and elapsed) share the same cut-offs at one minute, 45 minutes, 24
 * hours and 48 hours; past those they show a plain date. All of them end in format(), which gives
 * an empty string for non-positive timestamps.
 */
package com.solmeza.mfqq.util;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateFormat {

    /**
     * Millisecond lengths used by the relative and remaining-time formatters.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long ONE_WEEK = ONE_DAY * 7;

    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";

    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_HOUR_AGO = "%d小时前";
    private static final String ONE_MINUTE_AGO = "%d分钟前";
    private static final String ONE_SECOND_AGO = "%d秒前";

    private static final String ONE_HOUR_AFTER = "%d小时后";
    private static final String ONE_MINUTE_AFTER = "%d分钟后";
    private static final String ONE_SECOND_AFTER = "%d秒后";

    private static final String ONE_HOUR_PASSED = "已过%d小时";
    private static final String ONE_MINUTE_PASSED = "已过%d分钟";
    private static final String ONE_SECOND_PASSED = "已过%d秒";


    // 时间计算
    public static String formatRelativeDate(Date date) {
        return formatRelativeDate(date.getTime());
    }

    // 时间计算
    public static String formatRelativeDate(long date) {
        // A future date gives a negative delta, which falls in the first branch; its seconds are
        // clamped to 1, so it shows "1秒前".
        long delta = new Date().getTime() - date;
        if (delta < 1 * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return String.format(ONE_SECOND_AGO, seconds <= 0 ? 1 : seconds);
        }
        // Counts are truncated and then clamped to at least 1. For example, 50 minutes gives 0
        // hours, which is shown as "1小时前".
        if (delta < 45 * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return String.format(ONE_MINUTE_AGO, minutes <= 0 ? 1 : minutes);
        }
        if (delta < 24 * ONE_HOUR) {
            long hours = toHours(delta);
            return String.format(ONE_HOUR_AGO, hours <= 0 ? 1 : hours);
        }
        if (delta < 48 * ONE_HOUR) {
            return "昨天";
        } else {
            return formatDate(date, "yyyy-MM-dd");
        }
    }

    // 时间计算
    public static String formatWeek(Date date) {
        // The delta is in days from the date to now, so a positive value is in the past: 0 gives
        // 今天, 1 gives 昨天, -1 gives 明天, and anything else gives the full weekday name in the
        // default locale.
        long delta = CalculateDate.getDate(date.getTime(), new Date().getTime());
        if (delta == 0) {
            return "今天";
        }
        if (delta < 2 && delta > 0) {
            return "昨天";
        }
        if (delta > -2 && delta < 0) {
            return "明天";
        } else {
            return formatDate(date.getTime(), "EEEE");
        }
    }

    // 时间计算
    public static String formatLongWeek(Long date, Long jdate) {
        // Integer division by one day truncates toward zero. For example, 36 hours ahead gives 1
        // (明天), and negative spans of under a day also give 0 (今天).
        long delta = (date - jdate) / (ONE_DAY);
        if (delta == 0) {
            return "今天";
        }
        if (delta > 0 && delta <= 1) {
            return "明天";
        }
        if (delta > 1 && delta <= 2) {
            return "后天";
        } else {
            return formatDate(date, "EEEE");
        }
    }

    public static String formatFutureDate(Date date) {
        return formatFutureDate(date.getTime());
    }

    public static String formatFutureDate(long date) {

        // Unlike formatRelativeDate, a date that is not in the future returns an empty string
        // instead of a count.
        long delta = date - new Date().getTime();
        if (delta > 0) {

            if (delta < 1 * ONE_MINUTE) {
                long seconds = toSeconds(delta);
                return String.format(ONE_SECOND_AFTER, seconds <= 0 ? 1 : seconds);
            }
            if (delta < 45 * ONE_MINUTE) {
                long minutes = toMinutes(delta);
                return String.format(ONE_MINUTE_AFTER, minutes <= 0 ? 1 : minutes);
            }
            if (delta < 24 * ONE_HOUR) {
                long hours = toHours(delta);
                return String.format(ONE_HOUR_AFTER, hours <= 0 ? 1 : hours);
            }
            if (delta < 48 * ONE_HOUR) {
                return "明天";
            } else {
                return formatDate(date, "yyyy-MM-dd");
            }
        }
        return "";
    }


    public static String formatPassedDate(Date date) {
        return formatPassedDate(date.getTime());
    }

    public static String formatPassedDate(long date) {

        long delta = new Date().getTime() - date;
        if (delta > 0) {

            if (delta < 1 * ONE_MINUTE) {
                long seconds = toSeconds(delta);
                return String.format(ONE_SECOND_PASSED, seconds <= 0 ? 1 : seconds);
            }
            if (delta < 45 * ONE_MINUTE) {
                long minutes = toMinutes(delta);
                return String.format(ONE_MINUTE_PASSED, minutes <= 0 ? 1 : minutes);
            }
            if (delta < 24 * ONE_HOUR) {
                long hours = toHours(delta);
                return String.format(ONE_HOUR_PASSED, hours <= 0 ? 1 : hours);
            }
            if (delta < 48 * ONE_HOUR) {
                // Deltas between 24 and 48 hours all give this fixed text.
                return "已过48小时";
            } else {
                return formatDate(date, "yyyy-MM-dd");
            }
        }
        return "";
    }

    /**
     * These helpers truncate step by step, and toMonths counts a month as 30 days.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }

    /**
     * 将Date格式化为指定格式的时间
     *
     * @param date   时间
     * @param format 指定格式
     */
    public static String formatDate(Date date, String format) {
        // A Date the library check treats as empty gives an empty string.
        if (!UltimateUtils.isEmpty(date)) {
            return formatDate(date.getTime(), format);
        }
        return "";
    }

    /**
     * 将毫秒时间戳格式化为指定格式的时间
     *
     * @param date   毫秒时间戳
     * @param format 指定格式
     */
    public static String formatDate(long date, String format) {
        return format(date, format);
    }

    public static String formatUnixDate(Date date, String format) {
        if (date != null)
            return format(date.getTime(), format);
        return "";
    }

    /**
     * 将Unix时间戳格式化为指定格式的时间
     *
     * @param createDate Unix时间戳
     * @param format     指定格式
     */
    public static String formatUnixDate(long createDate, String format) {
        // Unix seconds are scaled to milliseconds, so a value of 0 still gives an empty string
        // through format().
        return format(createDate * 1000, format);
    }

    /**
     * 将时间格式转为Date
     *
     * @param date   字符串时间
     * @param format 指定格式
     */
    public static Date parseDate(String date, String format) {
        // Empty input or a parse failure returns null.
        if (!UltimateUtils.isEmpty(date)) {
            try {
                return new SimpleDateFormat(format).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将时间格式转为unix时间
     *
     * @param date   字符串时间
     * @param format 指定格式
     */
    public static long parseUnixDate(String date, String format) {
        if (!UltimateUtils.isEmpty(date)) {
            try {
                // Converts to Unix seconds; empty input or a parse failure returns 0.
                return new SimpleDateFormat(format).parse(date).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 将时间格式转为String
     *
     * @param date   毫秒时间戳
     * @param format 指定格式
     */
    public static String format(long date, String format) {
        // Any value of 0 or less returns an empty string.
        return date > 0 ? new SimpleDateFormat(format).format(date) : "";
    }

    /**
     * 格式化剩余时间
     *
     * @param startTime
     * @param endTime
     * @return 返回时间格式为(天,小时,分,秒)
     */
    public static String remainTimeFormat(long startTime, long endTime) {
        long diff = endTime - startTime;
        return remainTimeFormat(diff);
    }

    public static String remainTimeFormat(long diff) {

        StringBuilder sb = new StringBuilder();
        List<Long> args = new ArrayList<Long>();

        // Each unit takes what is left after the larger units. For example, 90061000 ms gives
        // "1天1小时1分1秒", while 3600000 ms gives just "1小时".
        long day = diff / (ONE_DAY);
        if (day > 0) {
            sb.append("%d天");
            args.add(day);
        }
        long hour = (diff - (day * ONE_DAY)) / (ONE_HOUR);
        if (hour > 0) {
            sb.append("%d小时");
            args.add(hour);
        }
        long minute = (diff - (day * ONE_DAY) - (hour * ONE_HOUR)) / (ONE_MINUTE);
        if (minute > 0) {
            sb.append("%d分");
            args.add(minute);
        }
        // Leftover milliseconds are dropped, so a difference under one second gives an empty
        // string.
        long second = (diff - (day * ONE_DAY) - (hour * ONE_HOUR) - (minute * ONE_MINUTE)) / ONE_SECOND;
        if (second > 0) {
            sb.append("%d秒");
            args.add(second);
        }

        // Each placeholder was appended together with its value, so the pattern and the arguments
        // always line up.
        return String.format(sb.toString(), args.toArray());
    }


}
