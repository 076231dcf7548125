package com.belrazo.binder.ui.vo;

import com.belrazo.mepsdk.calendar.TimeZoneInfo;

import java.util.Date;

/**
 * A meet as a schedule screen edits it: topic, agenda, times, time zone, recurrence rule, recording and the device
 * calendar choice. Some are set under one name and read under another (start time / start date, recurrence rule /
 * repeat rule / recurrence, auto record / recording enabled): each pair is one value.
 */
public class MeetInfo {
    private String topic;
    private String agenda;
    private String location;
    private Date startTime;
    private Date endTime;
    private String timeZoneId;
    private String recurrenceRule;
    private boolean autoRecord;
    private boolean addToCalendar;
    private boolean newMeet;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Reads the same field as getStartTime; getEndDate likewise mirrors getEndTime.
     */
    public Date getStartDate() {
        return startTime;
    }

    public Date getEndDate() {
        return endTime;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneName() {
        // Null when no zone is set; otherwise the display name is built afresh from the id on
        // every call.
        return timeZoneId == null ? null : new TimeZoneInfo(timeZoneId).getDisplayName();
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public void setRecurrenceRule(String rule) {
        recurrenceRule = rule;
    }

    /**
     * getRecurrence and setRecurrence share recurrenceRule with getRecurrenceRule and
     * setRecurrenceRule.
     */
    public String getRecurrence() {
        return recurrenceRule;
    }

    public void setRecurrence(String rule) {
        recurrenceRule = rule;
    }

    public boolean isRecordingEnabled() {
        return autoRecord;
    }

    /**
     * setRecordingEnabled, setAutoRecord and setAutoRecording all write the one flag, so the last
     * call wins.
     */
    public void setRecordingEnabled(boolean enabled) {
        autoRecord = enabled;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public void setAutoRecording(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    public void setAddToCalendar(boolean addToCalendar) {
        this.addToCalendar = addToCalendar;
    }

    /** A meet scheduled anew is put on the device calendar when that was chosen. */
    public boolean shouldOpenMeet() {
        return addToCalendar;
    }

    public void setNewMeet(boolean newMeet) {
        this.newMeet = newMeet;
    }

    /** Meets start and end on a whole minute: seconds are dropped and the topic and agenda trimmed. */
    public void normalize() {
        // Integer division drops seconds and milliseconds: a time of 90045500 ms gives 90045500 /
        // 60000 = 1500, and 1500 * 60000 = 90000000 ms. Null times stay null, and so do a null
        // topic and agenda.
        startTime = startTime == null ? null : new Date(startTime.getTime() / 60000 * 60000);
        endTime = endTime == null ? null : new Date(endTime.getTime() / 60000 * 60000);
        topic = topic == null ? null : topic.trim();
        agenda = agenda == null ? null : agenda.trim();
    }
}
