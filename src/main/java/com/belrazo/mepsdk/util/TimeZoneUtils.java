/*
 * Formats instants for a meet in the meet's own time zone and hands out zone identifiers and zone
 * info. formatTime builds the date and clock parts with the device's locale formats, both set to
 * the meet's zone. It adds a zone name only when the two zones' offsets differ at that instant.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.belrazo.mepsdk.calendar.TimeZoneHelper;
import com.belrazo.mepsdk.calendar.TimeZoneInfo;

import java.util.Date;
import java.util.TimeZone;

/**
 * Meet times in a meet's time zone.
 */
public class TimeZoneUtils {

    /** "Mar 5, 2030 14:30" in the meet's zone, with the zone's short name when it is not the device's. */
    public static String formatTime(Context context, long time, TimeZone deviceZone, TimeZone meetZone) {
        java.text.DateFormat date = DateFormat.getMediumDateFormat(context);
        java.text.DateFormat clock = DateFormat.getTimeFormat(context);
        // Both formats must use meetZone; otherwise each would format in the default zone and the
        // text would show device time.
        date.setTimeZone(meetZone);
        clock.setTimeZone(meetZone);
        String text = date.format(new Date(time)) + " " + clock.format(new Date(time));
        // Compares offsets at this instant rather than zone ids. For example, a meet zone at
        // +3600000 ms against a device at 0 gets the suffix, while two different ids with equal
        // offsets at that moment get none.
        if (meetZone.getOffset(time) != deviceZone.getOffset(time)) {
            // inDaylightTime picks the daylight short name during summer time and the standard one
            // otherwise.
            text += " " + meetZone.getDisplayName(meetZone.inDaylightTime(new Date(time)), TimeZone.SHORT);
        }
        return text;
    }

    public static String getDefaultTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static TimeZoneInfo getTimeZoneInfo(String id) {
        // Each call builds a new TimeZoneHelper for the id.
        return new TimeZoneHelper(id);
    }
}
