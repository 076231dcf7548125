/*
 * Last step of choosing a meet's start: it applies hour and minute, stores the start, and resets
 * the end to exactly one hour later. For example, a 14:05 start gives a 15:05 end, replacing any
 * end chosen earlier.
 */
package com.belrazo.mepsdk.meet;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartTimePickedListener implements TimePickerDialog.OnTimeSetListener{
    final StartDatePickedListener owner;

    StartTimePickedListener(StartDatePickedListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        owner.calendar.set(Calendar.MINUTE, minute);
        owner.fragment.setStartTimeText(owner.calendar.getTimeInMillis());
        if (owner.fragment.meetInfo != null) {
            owner.fragment.meetInfo.setStartTime(owner.calendar.getTime());
        }
        // The same calendar is moved forward, so the start Date was already taken above. A start
        // at 23:30 puts the end at 00:30 on the next day.
        owner.calendar.add(Calendar.HOUR_OF_DAY, 1);
        owner.fragment.setEndTimeText(owner.calendar.getTimeInMillis());
        if (owner.fragment.meetInfo != null) {
            owner.fragment.meetInfo.setEndTime(owner.calendar.getTime());
        }
    }
}
