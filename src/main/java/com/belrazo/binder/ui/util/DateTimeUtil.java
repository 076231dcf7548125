package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them.
 */
public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    /** The date and time, e.g. "Mar 4, 2026 10:30"; empty for 0. */
    public static String formatDateTime(long time) {
        // Zero and negative times count as unset. The date and time styles follow the default
        // locale.
        return time <= 0 ? "" : java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                java.text.DateFormat.SHORT).format(new Date(time));
    }

    /**
     * Unlike formatDateTime, 0 is not treated as unset here; it is formatted as a date.
     */
    public static String formatDate(long time) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new Date(time));
    }

    /** Now, as a name part (e.g. "20260304_103000"; the 12- or 24-hour clock as the user set it). */
    public static String getTimestamp(Context context) {
        // Locale.US keeps the digits ASCII and the marker as "AM"/"PM". The 12-hour form ends with
        // that marker, e.g. "20260304_103000AM".
        return new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "yyyyMMdd_HHmmss" : "yyyyMMdd_hhmmssa",
                Locale.US).format(new Date());
    }
}
