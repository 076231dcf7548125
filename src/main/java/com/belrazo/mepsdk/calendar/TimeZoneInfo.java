package com.belrazo.mepsdk.calendar;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone a meet is scheduled in, by its id (e.g. "Europe/Paris"); TimeZoneActivity's result "data".
 */
public class TimeZoneInfo implements Serializable {
    private final String id;

    public TimeZoneInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public TimeZone getTimeZone() {
        // An id the system does not know gives GMT.
        return TimeZone.getTimeZone(id);
    }

    /** "(GMT+01:00) Europe/Paris": the zone's offset now and its id. */
    public String getDisplayName() {
        // The offset now, daylight saving included. For example, -330 minutes gives "(GMT-05:30)";
        // Math.abs keeps the sign out of the digits.
        int minutes = getTimeZone().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.ROOT, "(GMT%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
                Math.abs(minutes) % 60, id);
    }
}
