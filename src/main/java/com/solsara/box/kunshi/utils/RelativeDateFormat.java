/*
 * Turns a past Date into a relative-time label by measuring the elapsed milliseconds against fixed
 * thresholds. Every count is floored and raised to at least 1.
 */
package com.solsara.box.kunshi.utils;

import java.util.Date;

public class RelativeDateFormat {
    private static final long ONE_SECOND_AGO = 1000;
    private static final long ONE_MINUTE_AGO = ONE_SECOND_AGO * 60;
    private static final long ONE_HOUR_AGO = ONE_MINUTE_AGO * 60;
    private static final long ONE_DAY_AGO = ONE_HOUR_AGO * 24;
    private static final long ONE_WEEK = ONE_DAY_AGO * 7;

    /**
     * 时间转换
     * @param date 需要转换的时间
     * @return -
     */
    public static String format(Date date) {
        String result = "";
        // A future date gives a negative delta, which falls into the first branch as "1秒前".
        long delta = new Date().getTime() - date.getTime();
        // The thresholds are under 1 minute for seconds, under 45 minutes for minutes, and under
        // 24 hours for hours. Under 48 hours gives "昨天", and under 30 days gives days. Under 48
        // weeks, or 336 days, gives months of 30 days. Anything longer gives years of 365 days.
        // For example, 90 minutes gives 1小时前, and 340 days gives 340 / 365 = 0, raised to 1年前.
        if (delta < 1L * ONE_MINUTE_AGO) {
            long seconds = toSeconds(delta);
            result = (seconds <= 0 ? 1 : seconds) + "秒前";
        } else if (delta < 45L * ONE_MINUTE_AGO) {
            long minutes = toMinutes(delta);
            result = (minutes <= 0 ? 1 : minutes) + "分钟前";
        } else if (delta < 24L * ONE_HOUR_AGO) {
            long hours = toHours(delta);
            result = (hours <= 0 ? 1 : hours) + "小时前";
        } else if (delta < 48L * ONE_HOUR_AGO) {
            result = "昨天";
        } else if (delta < 30L * ONE_DAY_AGO) {
            long days = toDays(delta);
            result = (days <= 0 ? 1 : days) + "天前";
        } else if (delta < 12L * 4L * ONE_WEEK) {
            long months = toMonths(delta);
            result = (months <= 0 ? 1 : months) + "月前";
        } else {
            long years = toYears(delta);
            result = (years <= 0 ? 1 : years) + "年前";
        }
        return result;
    }

    private static long toSeconds(long millis) {
        return millis / 1000L;
    }

    private static long toMinutes(long millis) {
        return toSeconds(millis) / 60L;
    }

    private static long toHours(long millis) {
        return toMinutes(millis) / 60L;
    }

    private static long toDays(long millis) {
        return toHours(millis) / 24L;
    }

    private static long toMonths(long millis) {
        return toDays(millis) / 30L;
    }

    private static long toYears(long millis) {
        return toDays(millis) / 365L;
    }
}
