/*
 * Counts whole calendar days between two millisecond timestamps, ignoring the time of day.
 */
package com.solmeza.mfqq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalculateDate {
    /**
     * Holds the result of the most recent getDate call, shared by all callers.
     */
    private static int daySub;

    public static int getDate(Long startDate, Long endtDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long d1 = new Long(startDate);
        Long d2 = new Long(endtDate);

        Date dd1 = null;
        Date dd2 = null;
        try {
            // Formatting to "yyyy-MM-dd" and parsing back cuts each timestamp to midnight in the
            // default time zone, so two instants on the same day give 0.
            dd1 = sdf.parse(sdf.format(d1));
            dd2 = sdf.parse(sdf.format(d2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        daySub = differentDays(dd1, dd2);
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
        if (year1 != year2)
        //不同年
        {
            if (year1 > year2) {
                // When the years are reversed, the count is computed in forward order and negated,
                // which keeps the loop below counting upward.
                return -differentDays(date2, date1);
            }
            int timeDistance = 0;
            // Adds the length of each whole year from year1 up to year2, using the leap rule:
            // divisible by 4 and not by 100, or divisible by 400.
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
                //闰年
                {
                    timeDistance += 366;
                } else {
                    //不是闰年
                    timeDistance += 365;
                }
            }

            // For example, from day 365 of a non-leap year to day 2 of the next year: 365 + (2 -
            // 365) = 2.
            return timeDistance + (day2 - day1);
        } else {
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }
}
