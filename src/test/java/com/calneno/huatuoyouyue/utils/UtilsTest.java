/*
 * Checks CommonUtil's date helpers. It covers conversion between the dashed and the compact
 * eight-digit day forms, and the Chinese weekday names read from each form. It also covers the
 * text telling how long ago a Unix time in seconds was.
 */
package com.calneno.huatuoyouyue.utils;

import static org.junit.Assert.assertEquals;

import com.calneno.huatuoyouyue.AppTestBase;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

    @Test
    public void scheduleDaysConvertBetweenTheServersAndTheAppsFormsWithTheirWeekdays() {
        assertEquals("20261217", CommonUtil.strDateToStr("2026-12-17"));
        assertEquals("2026-12-17", CommonUtil.strToDateStr("20261217"));
        // 2026-12-17 is a Thursday (short form 周四); 2026-12-20 is a Sunday (full form 星期日).
        assertEquals("周四", CommonUtil.getWeekByStr2("20261217"));
        assertEquals("星期日", CommonUtil.getWeekByStr("2026-12-20"));
    }

    @Test
    public void timePastIsToldInTheLargestWholeUnit() {
        // Seconds, not milliseconds, so every offset below is in seconds.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", CommonUtil.getTimePastDescribe2(now - 30));
        // 150 s is 2.5 minutes, shown as the whole 2 minutes.
        assertEquals("2分钟前", CommonUtil.getTimePastDescribe2(now - 150));
        assertEquals("3小时前", CommonUtil.getTimePastDescribe2(now - 3 * 3600 - 5));
        assertEquals("29天前", CommonUtil.getTimePastDescribe2(now - 29 * 86400 - 5));
        // A time this old prints as a date; noon of day two keeps 1970-01-02 in any zone within
        // twelve hours of UTC.
        assertEquals("1970-01-02", CommonUtil.getTimePastDescribe2(86400 + 12 * 3600));
    }
}
