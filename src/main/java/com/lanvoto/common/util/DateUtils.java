/*
 * Tells whether a timestamp falls on the current calendar day in the default time zone by
 * comparing year and day of year; 23:59 and 00:01 of the next day give false.
 */
package com.lanvoto.common.util;

import java.util.Calendar;

/**
 * 日期的辅助类<br>
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 时间戳是否是今天（本地时间的同一天）
     */
    public static boolean isToday(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
