/*
 * Formats a millisecond timestamp as a localized, abbreviated date with year and no time of day,
 * using the application context from AppResources.
 */
package com.belrazo.mepsdk.invite;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppResources;

import java.util.Calendar;

public class DateFormatter {
    public static String formatTimestamp(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Context context = AppResources.getAppContext();
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
    }
}
