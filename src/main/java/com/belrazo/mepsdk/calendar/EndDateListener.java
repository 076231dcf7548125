/*
 * Handles the date chosen in the end-date picker by writing it into the Calendar that the fragment
 * handed over, then opening a 12-hour time picker whose EndTimeListener finishes the end time. The
 * time picker's earliest allowed time is the meeting start when the chosen day is the start's day;
 * on any other day it is midnight.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.util.DayUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateListener implements DatePickerDialog.OnDateSetListener {
    final ScheduleMeetFragment fragment;
    final Calendar calendar;

    EndDateListener(ScheduleMeetFragment calendarMeetFragment, Calendar calendar) {
        fragment = calendarMeetFragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here; the hour and minute still hold the current end
        // time, and they seed the time picker below.
        calendar.set(year, monthOfYear, dayOfMonth);
        // Datepicker 선택 후 Timepicker Show
        TimePickerDialog timePickerDialog =
                TimePickerDialog.newInstance(new
                        EndTimeListener(this), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), false);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTimeInterval(1, 5);

        // minTime is read in the meeting's time zone, so its hour and minute match the zone the
        // pickers work in.
        Calendar minTime = Calendar.getInstance(fragment.timeZoneInfo.getTimeZone());
        // End 최소 기준은 start date
        minTime.setTimeInMillis(fragment.mMeetInfo.getStartTime().getTime());
        timePickerDialog.setAccentColor(ThemeManager.getInstance().getAccentColor());
        // When DayUtils.isSameDay puts the chosen date on the start's day, a 14:30 start makes
        // 14:30 the earliest end; a later day allows 00:00 onward.
        if (DayUtils.isSameDay(fragment.mMeetInfo.getStartTime().getTime(), calendar.getTimeInMillis())) {
            timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE),
                    minTime.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }

        timePickerDialog.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
