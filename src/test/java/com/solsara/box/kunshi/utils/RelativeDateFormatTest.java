package com.solsara.box.kunshi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

/** The call log's relative times: each unit band and its boundaries. */
public class RelativeDateFormatTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String ago(long millis) {
        return RelativeDateFormat.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void eachBandUsesItsUnit() {
        assertEquals("30秒前", ago(30 * 1000L + 500));
        assertEquals("10分钟前", ago(10 * MINUTE + 500));
        assertEquals("3小时前", ago(3 * HOUR + 500));
        assertEquals("昨天", ago(30 * HOUR));
        assertEquals("5天前", ago(5 * DAY + 500));
        assertEquals("2月前", ago(65 * DAY));
        assertEquals("2年前", ago(800 * DAY));
    }

    @Test
    public void boundariesRoundUpToOneAndSwitchBands() {
        // A future time and "just now" both show one second.
        assertEquals("1秒前", RelativeDateFormat.format(new Date(System.currentTimeMillis() + 5000)));
        // From 45 minutes on, hours are shown, with at least one.
        assertEquals("1小时前", ago(46 * MINUTE));
        // Past 48 weeks the year band starts, again at one.
        assertEquals("1年前", ago(340 * DAY));
    }
}
