/*
 * Formats dates and times as text in the device's default time zone and locale, including a
 * relative "time ago" form.
 */
package com.yh.sharecircle.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Dates as text. */
public class TimeUtils {
    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Compares calendar year and day of year, not elapsed time: 23:59 and 00:01 on the next
        // day are not "today" even though they are two minutes apart.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static String date2String(Date date, DateFormat format) {
        return format.format(date);
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** "刚刚", "n分钟前", "n小时前", "n天前", or the date for older times. */
    public static String getFriendlyTime(Date date) {
        long span = System.currentTimeMillis() - date.getTime();
        // The thresholds are checked in rising order and each unit is truncated: 90 seconds gives
        // "1分钟前" and 150 minutes gives "2小时前". A future date has a negative span and shows "刚刚".
        if (span < 60_000L) return "刚刚";
        if (span < 3_600_000L) return span / 60_000L + "分钟前";
        if (span < 86_400_000L) return span / 3_600_000L + "小时前";
        // The 30-day limit is computed as a long, so the multiplication does not overflow; times
        // that are 30 days old or older fall through to the plain date.
        if (span < 30 * 86_400_000L) return span / 86_400_000L + "天前";
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
