/*
 * Static helpers that parse server time strings by their length and format dates or relative ages.
 * Each call creates its own SimpleDateFormat, since those objects are not thread-safe.
 */
package com.brirono.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. The server sends and takes times as "yyyy-MM-dd HH:mm:ss".
 */
public final class TimeUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (time == null || time.trim().isEmpty()) return null;
        String t = time.trim();
        try {
            // The pattern is cut to the text's length, so a 10-character text parses as
            // "yyyy-MM-dd" and a 16-character one as "yyyy-MM-dd HH:mm". Anything longer than 19
            // characters uses the full pattern, and a parse error gives null.
            return new SimpleDateFormat(FULL.substring(0, Math.min(FULL.length(), t.length())), Locale.CHINA).parse(t);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Now, as the server takes it. */
    public static String currentTimeFormat() {
        return format(FULL, new Date());
    }

    /** A server time as "yyyy-MM-dd HH:mm"; empty when missing or unreadable. */
    public static String getYearMonthDayHourMin(String time) {
        Date d = parse(time);
        return d == null ? "" : format("yyyy-MM-dd HH:mm", d);
    }

    /** The time days from now as "yyyy-MM-dd HH:mm". */
    public static String getYearMonthDayHourMin(int days) {
        Calendar c = Calendar.getInstance();
        // A negative days count moves back in time.
        c.add(Calendar.DAY_OF_MONTH, days);
        return format("yyyy-MM-dd HH:mm", c.getTime());
    }

    /** A server time as "yyyy-MM-dd"; empty when missing or unreadable. */
    public static String getYearMonthDay(String time) {
        Date d = parse(time);
        return d == null ? "" : format("yyyy-MM-dd", d);
    }

    /** A server time told relative to now ("刚刚", "5分钟前", "3小时前", "2天前"), else its date. */
    public static String timeFormat(String time) {
        Date d = parse(time);
        if (d == null) return "";
        // Whole minutes, rounded down; a future time gives a negative count and reads as 刚刚.
        // Example: 90 minutes gives "1小时前", and 3180 minutes gives 3180 / 1440 = 2, "2天前". Seven
        // days or more shows the date.
        long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        if (minutes < 7 * 24 * 60) return minutes / (24 * 60) + "天前";
        return format("yyyy-MM-dd", d);
    }
}
