/*
 * Completes the end-time pick: it writes the chosen hour and minute into the Calendar owned by its
 * EndDateListener, refreshes the fragment's end-time text, and stores the instant as mMeetInfo's
 * end time when a meeting is loaded.
 */
package com.belrazo.mepsdk.calendar;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndTimeListener implements TimePickerDialog.OnTimeSetListener {
    final EndDateListener dateListener;

    EndTimeListener(EndDateListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.setMeetEndTime(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setEndTime(dateListener.calendar.getTime());
        }
    }
}
