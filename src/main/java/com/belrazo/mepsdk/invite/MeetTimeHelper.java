package com.belrazo.mepsdk.invite;

import com.belrazo.mepsdk.calendar.TimeZoneHelper;
import com.belrazo.mepsdk.util.TimeZoneUtils;

/**
 * Meet times in a meet's time zone, under the names the edit screen uses.
 */
public class MeetTimeHelper extends TimeZoneUtils {

    /** A meet's stored zone is already a zone id. */
    public static String toTimeZoneId(String storedZone) {
        // Returns the text unchanged, null included.
        return storedZone;
    }

    /**
     * A new helper on every call; nothing is cached.
     */
    public static TimeZoneHelper getTimeZoneHelper(String id) {
        return new TimeZoneHelper(id);
    }
}
