/*
 * Second step of choosing a meet's end. After the user picks a date, it writes that date into the
 * calendar built by showEndDatePicker and opens a time picker. Its EndTimePickedListener later
 * reads the same calendar object, so the date and the time build up in one place.
 */
package com.belrazo.mepsdk.meet;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.util.DayUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDatePickedListener implements DatePickerDialog.OnDateSetListener {
    final ScheduleMeetFragment fragment;
    final Calendar calendar;

    EndDatePickedListener(ScheduleMeetFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        calendar.set(year, month, day);
        TimePickerDialog newEndTimeFragment = TimePickerDialog.newInstance(new EndTimePickedListener(this), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);
        newEndTimeFragment.setThemeDark(false);
        // The time picker moves in steps of one hour and five minutes.
        newEndTimeFragment.setTimeInterval(1, 5);
        Calendar now = Calendar.getInstance(fragment.timeZoneHelper.getTimeZone());
        now.setTimeInMillis(fragment.meetInfo.getStartTime().getTime());
        // On the meet's start day, the earliest time offered is the start time. On any later day,
        // every time from midnight on is allowed.
        if (DayUtils.isSameDay(fragment.meetInfo.getStartTime().getTime(), calendar.getTimeInMillis())) {
            newEndTimeFragment.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            newEndTimeFragment.setMinTime(0, 0, 0);
        }
        newEndTimeFragment.setAccentColor(ThemeManager.getInstance().getAccentColor());
        newEndTimeFragment.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
