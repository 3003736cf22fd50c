/*
 * Turns millisecond or Unix-second timestamps into display strings and parses strings back. The
 * three relative formatters compare a timestamp with the current clock and pick a bucket: seconds
 * under a minute, minutes under 45 minutes, hours under 24 hours, a fixed text under 48 hours, and
 * otherwise a month-day date through formatDate and format. They use toSeconds, toMinutes and
 * toHours, which truncate. Each parse builds its own SimpleDateFormat and turns a ParseException
 * into null or 0. remainTimeFormat builds a duration string from day, hour, minute and second
 * parts.
 */
package com.bellebex.ultimatefram.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日期格式化工具类
 */
public class DateFormat {
    
    /**
     * date must be non-null; its millisecond value goes to the long overload.
     */
    public static String formatRelativeDate(Date date) {
        return formatRelativeDate(date.getTime());
    }

    /**
     * 发布时间距离现在时间间隔计算
     * 1分钟以内的相差“XX秒”，45分钟以内的相差“XX分钟”（不足一分钟换算成一分钟）,
     * 24小时以内的相差“XX小时”（不足一小时换算成一小时），
     * 2天以内的，相差“昨天”，
     * 超过2天的显示发布的“MM月dd日”。
     *
     * @param targetMills
     * @return
     */
    public static String formatRelativeDate(long targetMills) {
        // Positive for past targets. A future target gives a negative difference, which lands in
        // the first branch and shows the one-second text, since toSeconds of a negative value is
        // at most 0.
        long relativeMills = new Date().getTime() - targetMills;
        String relativeInfo;
        if (relativeMills < 1000 * 60) {
            long temp = toSeconds(relativeMills);
            // Keeps the count at least 1, e.g. 400 ms gives 0 seconds but is shown as 1.
            if (temp > 0) {
                relativeInfo = String.format("%d秒前", temp);
            } else {
                relativeInfo = String.format("%d秒前", 1);
            }
        } else if (relativeMills < 1000 * 60 * 45) {
            // Truncating chain: 150000 ms gives 150 s and then 2 minutes, so 2.5 minutes reads as
            // 2.
            long temp = toMinutes(relativeMills);
            if (temp > 0) {
                relativeInfo = String.format("%d分钟前", temp);
            } else {
                relativeInfo = String.format("%d分钟前", 1);
            }
        } else if (relativeMills < 1000 * 60 * 60 * 24) {
            long temp = toHours(relativeMills);
            if (temp > 0) {
                relativeInfo = String.format("%d小时前", temp);
            } else {
                relativeInfo = String.format("%d小时前", 1);
            }
        } else if (relativeMills < 1000 * 60 * 60 * 48) {
            relativeInfo = "昨天";
        } else {
            // From 48 hours on, only month and day are shown, without the year.
            relativeInfo = formatDate(targetMills, "MM月dd日");
        }
        return relativeInfo;
    }
    
    public static String formatFutureDate(Date date) {
        return formatFutureDate(date.getTime());
    }
    
    /**
     * 发布时间距离未来时间间隔计算
     * 1分钟以内的相差“XX秒”，45分钟以内的相差“XX分钟”（不足一分钟换算成一分钟）,
     * 24小时以内的相差“XX小时”（不足一小时换算成一小时），
     * 2天以内的，相差“明天”，
     * 超过2天的显示发布的“MM月dd日”。
     *
     * @param targetMills
     * @return 已过去的时间返回空字符串
     */
    public static String formatFutureDate(long targetMills) {
        // The subtraction is reversed relative to formatRelativeDate, so it is positive only for
        // targets after now; a target at or before now falls to the else branch and returns an
        // empty string.
        long relativeMills = targetMills - new Date().getTime();
        String relativeInfo;
        if (relativeMills > 0) {
            if (relativeMills < 1000 * 60) {
                long temp = toSeconds(relativeMills);
                if (temp > 0) {
                    relativeInfo = String.format("%d秒后", temp);
                } else {
                    relativeInfo = String.format("%d秒后", 1);
                }
            } else if (relativeMills < 1000 * 60 * 45) {
                long temp = toMinutes(relativeMills);
                if (temp > 0) {
                    relativeInfo = String.format("%d分钟后", temp);
                } else {
                    relativeInfo = String.format("%d分钟后", 1);
                }
            } else if (relativeMills < 1000 * 60 * 60 * 24) {
                long temp = toHours(relativeMills);
                if (temp > 0) {
                    relativeInfo = String.format("%d小时后", temp);
                } else {
                    relativeInfo = String.format("%d小时后", 1);
                }
            } else if (relativeMills < 1000 * 60 * 60 * 48) {
                relativeInfo = "明天";
            } else {
                relativeInfo = formatDate(targetMills, "MM月dd日");
            }
        } else {
            relativeInfo = "";
        }
        return relativeInfo;
    }
    
    public static String formatPassedDate(Date date) {
        return formatPassedDate(date.getTime());
    }

    /**
     * 发布时间距离过去现在时间间隔计算
     * 小于1分钟为“已过XX秒”，
     * 小于45分钟为“已过XX分钟”，
     * 小于24小时为“已过XX小时”，
     * 小于2天为“已过48小时”，
     * 否则为“MM月dd日”
     *
     * @param targetMills
     * @return 未来的时间返回空字符串
     */
    public static String formatPassedDate(long targetMills) {
        // Only past targets get text; a target at or after now returns an empty string, whereas
        // formatRelativeDate shows one second in that case.
        long relativeMills = new Date().getTime() - targetMills;
        String relativeInfo;
        if (relativeMills > 0) {
            if (relativeMills < 1000 * 60) {
                long temp = toSeconds(relativeMills);
                if (temp > 0) {
                    relativeInfo = String.format("已过%d秒", temp);
                } else {
                    relativeInfo = String.format("已过%d秒", 1);
                }
            } else if (relativeMills < 1000 * 60 * 45) {
                long temp = toMinutes(relativeMills);
                if (temp > 0) {
                    relativeInfo = String.format("已过%d分钟", temp);
                } else {
                    relativeInfo = String.format("已过%d分钟", 1);
                }
            } else if (relativeMills < 1000 * 60 * 60 * 24) {
                long temp = toHours(relativeMills);
                if (temp > 0) {
                    relativeInfo = String.format("已过%d小时", temp);
                } else {
                    relativeInfo = String.format("已过%d小时", 1);
                }
            } else if (relativeMills < 1000 * 60 * 60 * 48) {
                relativeInfo = "已过48小时";
            } else {
                relativeInfo = formatDate(targetMills, "MM月dd日");
            }
        } else {
            relativeInfo = "";
        }
        return relativeInfo;
    }

    /**
     * 获取指定时间和当前时间间隔
     *
     * @param dateTime 指定时间
     * @return 未来超过2小时返回（1），过去超过1小时返回（2），否则返回（0）
     */
    public static int formatDateTime(long dateTime) {
        long currentTimeMillis = System.currentTimeMillis();
        // Only one of the two differences can be positive, so at most one branch applies; when
        // dateTime equals now, both are 0 and the result is 0.
        long subLongFuture = dateTime - currentTimeMillis;
        long subLongBefore = currentTimeMillis - dateTime;
        // 为未来时间
        if (subLongFuture > 0) {
            // Example: 3 hours ahead is 10800000 ms, which exceeds 7200000, so the result is 1; 90
            // minutes ahead gives 0.
            if (subLongFuture > 1000 * 60 * 60 * 2) {
                return 1;
            }
        } else if (subLongBefore > 0) {
            // The past side uses a one-hour threshold: 61 minutes ago gives 2, and 30 minutes ago
            // gives 0.
            if (subLongBefore > 1000 * 60 * 60) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Truncating integer division; toMinutes and toHours chain on it, so 7199999 ms gives 7199 s,
     * then 119 min, then 1 hour.
     */
    private static long toSeconds(long times) {
        return times / 1000;
    }

    private static long toMinutes(long times) {
        return toSeconds(times) / 60;
    }

    private static long toHours(long times) {
        return toMinutes(times) / 60;
    }
	

    /**
     * 格式化时间
     *
     * @param date   待格式化的时间
     * @param format 格式化支持的类型 {@link SimpleDateFormat#applyPattern(String)}
     * @return 如果date为空,返回空字符串；否则返回按照format格式化后的字符串
     */
    public static String formatDate(Date date, String format) {
        String time = "";
        // When UltimateUtils.isEmpty reports the date empty, the empty string is returned;
        // otherwise its milliseconds go through format, which also gives an empty string for
        // values of 0 or less.
        if (!UltimateUtils.isEmpty(date)) {
            time = formatDate(date.getTime(), format);
        }
        return time;
    }

    /**
     * 格式化时间
     *
     * @param dateMills 待格式化的时间毫秒数
     * @param format    格式化支持的类型 {@link SimpleDateFormat#applyPattern(String)}
     * @return 格式化后的字符串
     */
    public static String formatDate(long dateMills, String format) {
        return format(dateMills, format);
    }

    /**
     * 格式化时间
     *
     * @param unixDate 待格式化的Unix时间
     * @param format   格式化支持的类型 {@link SimpleDateFormat#applyPattern(String)}
     * @return 如果unixDate为空,返回空字符串；否则返回按照format格式化后的字符串
     */
    public static String formatUnixDate(Date unixDate, String format) {
        if (unixDate != null) {
            return format(unixDate.getTime(), format);
        }
        return "";
    }

    /**
     * 格式化时间
     *
     * @param unixSeconds Unix时间截
     * @param format      格式化支持的类型 {@link SimpleDateFormat#applyPattern(String)}
     * @return 格式化后的Unix时间
     */
    public static String formatUnixDate(long unixSeconds, String format) {
        // Unix seconds are scaled to milliseconds, e.g. 1500000000 becomes 1500000000000; a value
        // of 0 or below gives an empty string from format.
        long pMilliSeconds = unixSeconds * 1000;
        return format(pMilliSeconds, format);
    }

    /**
     * 解析对应格式的日期字符串
     *
     * @param pDateStr 符合format指定格式的字符串
     * @param format   制定的格式 {@link SimpleDateFormat#applyPattern(String)}
     * @return 解析后的Date对象，解析失败返回null
     */
    public static Date parseDate(String pDateStr, String format) {
        Date pDate = null;

        if (!UltimateUtils.isEmpty(pDateStr)) {
            try {
                // A new SimpleDateFormat is made on each call, so no formatter is shared between
                // threads; a failed parse is printed and null is returned.
                SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat(format);
                pDate = pSimpleDateFormat.parse(pDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return pDate;
    }

    /**
     * 解析对应格式的日期字符串
     *
     * @param pDateStr 符合format指定格式的字符串
     * @param format   制定的格式 {@link SimpleDateFormat#applyPattern(String)}
     * @return 解析后的Date对象的Unix时间戳，字符串为空或解析失败则返回0
     */
    public static long parseUnixDate(String pDateStr, String format) {
        long pDate = 0;

        if (!UltimateUtils.isEmpty(pDateStr)) {
            try {
                SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat(format);
                // Dividing by 1000 drops the milliseconds and gives Unix seconds; on a failed
                // parse the result stays 0, the same value an empty input returns.
                pDate = pSimpleDateFormat.parse(pDateStr).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return pDate;
    }

    /**
     * 解析对应格式的日期字符串
     *
     * @param pDateStr 符合format指定格式的字符串
     * @param format   制定的格式 {@link SimpleDateFormat#applyPattern(String)}
     * @return 解析后的Date对象的毫秒时间戳，字符串为空或解析失败则返回0
     */
    public static long parseTime(String pDateStr, String format) {
        long pTime = 0;

        if (!UltimateUtils.isEmpty(pDateStr)) {
            try {
                SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat(format);
                // Same as parseUnixDate but keeps the milliseconds.
                pTime = pSimpleDateFormat.parse(pDateStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return pTime;
    }
    
    /**
     * Parses dateStr with pFromFormat, then formats the result with pTargetFormat; a
     * ParseException leaves the empty string as the result.
     */
    public static String formatStringDate(String dateStr, String pFromFormat, String pTargetFormat) {
        String str = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pFromFormat);
            Date date;
            date = formatter.parse(dateStr);
            formatter = new SimpleDateFormat(pTargetFormat);
            str = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;

    }

    /**
     * 格式化时间
     *
     * @param dateMills 待格式化的毫秒时间截
     * @param format    格式化支持的类型 {@link SimpleDateFormat#applyPattern(String)}
     * @return 格式化后的时间字符串，dateMills不大于0时返回空字符串
     */
    public static String format(long dateMills, String format) {
        String time = "";
        // Timestamps of 0 or less, including the epoch itself, give an empty string instead of a
        // formatted date.
        if (dateMills > 0) {
            SimpleDateFormat sFormat = new SimpleDateFormat(format);
            time = sFormat.format(dateMills);
        }
        return time;
    }
    
    /**
     * 剩余时间
     *
     * @param start    开始时间戳
     * @param expire   超时时间戳，eg:System.currentTimeMillis()
     * @return 格式后的时间字符串
     */
    public static String remainTimeFormat(long start, long expire) {
         // The duration is expire minus start, so an expire earlier than start gives a negative
         // duration.
         return remainTimeFormat(expire - start);
    }
    
    /**
     * 剩余时间
     *
     * @param remainMills    剩余时间戳
     * @return 格式后的时间字符串
     */
    public static String remainTimeFormat(long remainMills) {
        StringBuilder expireStr = new StringBuilder();
        List<Object> expireValues = new ArrayList<>();
        
        // 天
        long days = remainMills / (24 * 60 * 60 * 1000);
        // A unit is appended with its placeholder only when it is above zero, so the pattern and
        // the argument list stay aligned. For example, 90061000 ms gives one day, one hour, one
        // minute and one second, while 3600000 gives only the hour part.
        if (days > 0) {
            expireStr.append("%d天");
            expireValues.add(days);
        }

        // 小时
        long hours = (remainMills - 24 * 60 * 60 * 1000 * days) / (60 * 60 * 1000);
        // Each smaller unit is computed after subtracting the larger units already taken, so the
        // remainder is always below one day, one hour or one minute respectively.
        if (hours > 0) {
            expireStr.append("%d小时");
            expireValues.add(hours);
        }

        // 分钟
        long minutes = (remainMills - 24 * 60 * 60 * 1000 * days
                - 60 * 60 * 1000 * hours) / (60 * 1000);
        if (minutes > 0) {
            expireStr.append("%d分");
            expireValues.add(minutes);
        }

        // 秒
        long seconds = (remainMills - 24 * 60 * 60 * 1000 * days
                - 60 * 60 * 1000 * hours
                - 60 * 1000 * minutes) / 1000;
        if (seconds > 0) {
            expireStr.append("%d秒");
            expireValues.add(seconds);
        }
        
        // String.format fills the collected placeholders in order; a duration under one second, or
        // a negative one, leaves the pattern empty and returns an empty string.
        return String.format(expireStr.toString(), expireValues.toArray());
    }
    
    public static int getHour(Long startTime,Long endTime){
        // Truncating division: 5400000 ms (1.5 h) gives 1; both arguments are unboxed, so a null
        // Long throws NullPointerException.
        Long hour=(endTime-startTime)/(60*60*1000);
        return hour.intValue();
    }

    /**
     *
     * @param startTime
     * @param endTime
     * @return 相差天数
     *
     */
    public static int getDaySub(Long startTime,Long endTime) {
        long day = 0;
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try {
            // Whole days by truncating division, e.g. 129600000 ms (1.5 days) gives 1.
            day = (endTime - startTime) / (24 * 60 * 60 * 1000);
            Log.d("date----","startTime"+startTime+" , endTime = "+endTime);
        } catch (Exception e) {
           e.printStackTrace();

        }
        if (day>86400000&&day<=86400000*2){
            return 2;
        }else{
            return (int) day;
        }
    }
}
