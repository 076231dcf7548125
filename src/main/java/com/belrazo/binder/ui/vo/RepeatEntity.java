package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

import java.util.Date;

/**
 * How a meet repeats (argument and result "RepeatEntity" of the repeat screens): the repeat type (0 never, 1 every
 * day, 2 every weekday, 3 every week, 4 every month, 5 every year) and how the series ends (END_NEVER, or on the end
 * date).
 */
@Parcel
public class RepeatEntity {
    public static final int END_NEVER = 4;
    public static final int END_ON_DATE = 1;

    int repeatType;
    /**
     * By default a series never ends and getEndDate is null.
     */
    int endType = END_NEVER;
    long endTime;

    public RepeatEntity() {
    }

    public RepeatEntity(int repeatType, int endType) {
        this.repeatType = repeatType;
        this.endType = endType;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getEndType() {
        return endType;
    }

    /** The last day of the series; null when it never ends. */
    public Date getEndDate() {
        // A series made with END_ON_DATE but never given a date reads back new Date(0), since
        // endTime starts at 0.
        return endType == END_NEVER ? null : new Date(endTime);
    }

    /** Ends the series on this date; null: never. */
    public void setEndDate(Date date) {
        // Type and time change together, so getEndDate never returns a time kept from an earlier
        // date.
        endType = date == null ? END_NEVER : END_ON_DATE;
        endTime = date == null ? 0 : date.getTime();
    }
}
