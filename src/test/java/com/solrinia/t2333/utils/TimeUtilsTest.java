/*
 * Checks TimeUtils.formatShowTime on times a fixed span before now, with the default zone set to
 * GMT+8 and restored in finally so other tests keep their zone.
 */
package com.solrinia.t2333.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

/** The notice list's times (issue 8, J22): epoch times read as the time elapsed, in any zone. */
public class TimeUtilsTest {

    private static final long MINUTE = 60 * 1000;

    @Test
    public void readsTheElapsedTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            long now = System.currentTimeMillis();
            assertEquals("刚刚", TimeUtils.formatShowTime(now - 2 * MINUTE));
            assertEquals("10分钟前", TimeUtils.formatShowTime(now - 10 * MINUTE));
            // A time 58.5 minutes back shows as 59 minutes, while 121 minutes back shows as 2
            // hours.
            assertEquals("59分钟前", TimeUtils.formatShowTime(now - 58 * MINUTE - MINUTE / 2));
            assertEquals("2小时前", TimeUtils.formatShowTime(now - 121 * MINUTE));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
