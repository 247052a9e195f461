/*
 * Converts epoch milliseconds to date and time strings in fixed patterns, compares day strings and
 * turns 12-hour clock text into 24-hour text. Each method builds its own SimpleDateFormat, so no
 * formatter instance is shared between calls or threads. Unless a zone is passed, the default time
 * zone decides the result.
 */
package com.bravimex.weatherlive.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 比较两个日期大小
     *
     * @param dateStr1 日期字符串1，格式为"yyyy-MM-dd"
     * @param dateStr2 日期字符串2，格式为"yyyy-MM-dd"
     * @return 如果dateStr1在dateStr2之后或解析失败则返回-1，在之前则返回1，相同则返回0
     */
    public static int compareDates(String dateStr1, String dateStr2) {
        // Both strings parse to midnight in the default zone, so the comparison is by day; parse
        // reads only a leading match, so trailing text such as an hour is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(dateStr1);
            Date date2 = sdf.parse(dateStr2);
            if (date1.getTime() > date2.getTime()) {
                return -1;
            } else if (date1.getTime() < date2.getTime()) {
                return 1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The hour is taken in the default time zone, in 00 to 23 form.
     */
    public static String formatHour(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH");
        return format.format(date);
    }

    public static String formatHourMinute(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    public static String formatDateHour(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        return format.format(date);
    }

    public static String formatDate(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String formatShortDate(long timeMillis) {
        SimpleDateFormat format = null;
        // French puts the day before the month; every other language gets the month first.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            format = new SimpleDateFormat("dd/MM");
        } else {
            format = new SimpleDateFormat("MM/dd");
        }
        return format.format(new Date(timeMillis));
    }

    public static String formatShortDateTime(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = null;
        if (Locale.getDefault().getLanguage().equals("fr")) {
            format = new SimpleDateFormat("dd/MM HH:mm");
        } else {
            format = new SimpleDateFormat("MM/dd HH:mm");
        }
        return format.format(date);
    }

    /**
     * An empty or null zone ID falls back to the default zone, and an ID TimeZone does not
     * recognize gives GMT. The zone decides the day, e.g. an instant at 20:00 UTC falls on the
     * next day in a UTC+8 zone.
     */
    public static String formatDateInZone(String timezone, long timeMillis) {
        if (TextUtils.isEmpty(timezone)) {
            timezone = TimeZone.getDefault().getID();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(new Date(timeMillis));
    }

    /**
     * Same zone fallback as formatDateInZone, with the hour appended.
     */
    public static String formatDateHourInZone(String timezone, long timeMillis) {
        if (TextUtils.isEmpty(timezone)) {
            timezone = TimeZone.getDefault().getID();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(new Date(timeMillis));
    }

    public static String toTwentyFourHourTime(String twelveHourTime) {
        // English symbols let AM and PM parse under any device locale, e.g. "07:45 PM" becomes
        // "19:45"; text that fails to parse comes back unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        try {
            Date date = sdf.parse(twelveHourTime);
            SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
            return sdf24.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return twelveHourTime;
    }
}
