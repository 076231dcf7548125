/*
 * Last step of choosing a meet's end: it applies the chosen hour and minute to the calendar that
 * already holds the picked date, shows the result in the form, and stores it as the end time when
 * meetInfo exists.
 */
package com.belrazo.mepsdk.meet;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndTimePickedListener implements TimePickerDialog.OnTimeSetListener{
    final EndDatePickedListener owner;

    EndTimePickedListener(EndDatePickedListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // The second value that the picker passes in is not applied, so the calendar keeps the
        // seconds it already had.
        owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        owner.calendar.set(Calendar.MINUTE, minute);
        owner.fragment.setEndTimeText(owner.calendar.getTimeInMillis());
        if (owner.fragment.meetInfo != null) {
            owner.fragment.meetInfo.setEndTime(owner.calendar.getTime());
        }
    }
}
