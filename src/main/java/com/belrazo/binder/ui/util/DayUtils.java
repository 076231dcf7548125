/*
 * Compares two millisecond times by year and day of year in the device's default zone, so 23:59
 * and 00:01 fall on different days.
 */
package com.belrazo.binder.ui.util;

import java.util.Calendar;

/**
 * Days of the device's calendar.
 */
public final class DayUtils {

    private DayUtils() {
    }

    public static boolean isSameDay(long a, long b) {
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTimeInMillis(a);
        y.setTimeInMillis(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }
}
