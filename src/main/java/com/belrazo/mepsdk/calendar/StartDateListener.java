/*
 * Handles the date chosen in the start-date picker: it writes the date into the shared Calendar
 * and opens a 12-hour time picker whose StartTimeListener finishes the start time. When the chosen
 * date is today in the meeting's time zone, the picker cannot go earlier than the current time;
 * other dates allow any time from midnight.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateListener implements DatePickerDialog.OnDateSetListener {
    final ScheduleMeetFragment fragment;
    final Calendar calendar;

    StartDateListener(ScheduleMeetFragment scheduleMeetFragment, Calendar calendar) {
        fragment = scheduleMeetFragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The hour and minute left in the Calendar are the meeting's current start time, so they
        // become the time picker's initial values.
        calendar.set(year, monthOfYear, dayOfMonth);

        // Datepicker선택 후 Timepicker Show
        TimePickerDialog timePickerDialog =
                TimePickerDialog.newInstance(new
                        StartTimeListener
                        (this), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), false);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.setAccentColor(ThemeManager.getInstance().getAccentColor());
        Calendar minTime = Calendar.getInstance(fragment.timeZoneInfo.getTimeZone());
        // minTime is now in the meeting zone. For example, picking today when it is 09:12 there
        // limits the picker to 09:12 or later, while tomorrow allows 00:00.
        if (year == minTime.get(Calendar.YEAR) && monthOfYear == minTime.get(Calendar.MONTH)
                && dayOfMonth == minTime.get(Calendar.DAY_OF_MONTH)) {
            timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE),
                    minTime.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }

        timePickerDialog.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
