/*
 * Keeps meets on the device's calendar, keyed by the meet's link. addEvent, deleteEvent and
 * findEventId all match events on the CUSTOM_APP_URI column that addEvent writes, so the same link
 * must be passed to each for them to find the same event.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Meets on the device's calendar (the system calendar provider): each event carries the meet's link as its
 * custom app URI, by which it is found again.
 */
public final class CalendarEventHelper {

    private CalendarEventHelper() {
    }

    /** The event with this link; -1 for none. */
    public static long findEventId(Context context, String link) {
        // Only the _ID column is read, and the try-with-resources closes the cursor on every path.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.CUSTOM_APP_URI + "=?",
                new String[]{link}, null)) {
            // When several events carry the link, the first row the provider returns is used; a
            // null cursor also gives -1.
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Puts the meet on the device's first calendar, replacing the event it had there. */
    public static void addEvent(Context context, long begin, long end, String title, String description, String link,
                                String rrule) {
        // Deleting first keeps a re-added meet from leaving its old event behind; this runs even
        // when no calendar is found below, so the old event is still removed then.
        deleteEvent(context, link);
        long calendarId;
        // With no selection, the calendar used is whichever row the provider returns first, not
        // one chosen by the user.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            calendarId = c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CUSTOM_APP_URI, link);
        // A one-off event gets DTEND; a repeating one gets RRULE with a DURATION instead. For
        // 10:00 to 10:45, end - begin is 2,700,000 ms, which gives "P2700S"; integer division
        // drops any leftover milliseconds.
        if (rrule == null) {
            values.put(CalendarContract.Events.DTEND, end);
        } else {
            values.put(CalendarContract.Events.RRULE, rrule);
            values.put(CalendarContract.Events.DURATION, "P" + (end - begin) / 1000 + "S");
        }
        // The uri of the new event is not kept; findEventId recovers the event by its link.
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /**
     * Removes every event whose CUSTOM_APP_URI equals the link, not only the first.
     */
    public static void deleteEvent(Context context, String link) {
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.CUSTOM_APP_URI + "=?", new String[]{link});
    }
}
