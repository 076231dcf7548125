/*
 * Completes the start-time pick: it sets the chosen hour and minute on the shared Calendar, then
 * shows and stores that instant as the start. It then moves the same Calendar one hour forward and
 * shows and stores that instant as the end.
 */
package com.belrazo.mepsdk.calendar;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
    final StartDateListener dateListener;

    StartTimeListener(StartDateListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.setMeetStartTime(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setStartTime(dateListener.calendar.getTime());
        }

        // make default duration = 1 hour
        dateListener.calendar.add(Calendar.HOUR_OF_DAY,  1);
        // The Calendar is now one hour past the start; Calendar.getTime gave the start its own
        // Date, so the stored start does not move. For example, a 10:05 start gives an 11:05 end.
        dateListener.fragment.setMeetEndTime(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setEndTime(dateListener.calendar.getTime());
        }
    }
}
