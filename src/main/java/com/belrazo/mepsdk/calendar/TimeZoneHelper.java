package com.belrazo.mepsdk.calendar;

/**
 * A meet's time zone under the name the edit screen uses.
 */
public class TimeZoneHelper extends TimeZoneInfo {

    public TimeZoneHelper(String id) {
        super(id);
    }

    /**
     * The same value as getId.
     */
    public String getTimeZoneId() {
        return getId();
    }
}
