/*
 * Second step of choosing a meet's start: it stores the picked date into the calendar built by
 * showStartDatePicker and opens a time picker that StartTimePickedListener completes. The time
 * picker starts at the calendar's current hour and minute, moves in steps of one hour and five
 * minutes, and works in the meet zone from the fragment's timeZoneHelper.
 */
package com.belrazo.mepsdk.meet;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDatePickedListener implements DatePickerDialog.OnDateSetListener {
    final ScheduleMeetFragment fragment;
    final Calendar calendar;

    StartDatePickedListener(ScheduleMeetFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        calendar.set(year, month, day);
        TimePickerDialog newStartTimeFragment = TimePickerDialog.newInstance(new StartTimePickedListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        newStartTimeFragment.setThemeDark(false);
        newStartTimeFragment.setTimeInterval(1, 5);
        Calendar now = Calendar.getInstance(fragment.timeZoneHelper.getTimeZone());
        // The picked date is compared with "now" in the meet zone. For today,
        // times before the current time are blocked.
        if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) && day == now.get(Calendar.DAY_OF_MONTH)) {
            newStartTimeFragment.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            // A future day allows any time from midnight on.
            newStartTimeFragment.setMinTime(0, 0, 0);
        }
        newStartTimeFragment.setAccentColor(ThemeManager.getInstance().getAccentColor());
        newStartTimeFragment.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
