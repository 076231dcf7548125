package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * A recurrence rule taken apart: its frequency (a repeat type) and until-date.
 */
public class RecurrenceInfo extends RepeatEntity {

    public void setFrequency(int frequency) {
        setRepeatType(frequency);
    }

    /**
     * A null date makes the series never end.
     */
    public void setUntilDate(Date until) {
        setEndDate(until);
    }
}
