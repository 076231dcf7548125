package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Schedules a new meet with its members.
 */
public interface ScheduleMeetPresenter {

    /** The meet starts near this time (see the implementation). */
    void initialize(long startTime);

    /**
     * Call after initialize: the view's meet starts at the time computed there.
     */
    void onViewCreate(ScheduleMeetView view);

    boolean isRecordingEnabled();

    /** binder and binderMembers: the binder the meet is scheduled from and its members, or null. */
    void scheduleMeet(MeetInfo meetInfo, List<ContactInfo> members, UserBinder binder, List<Actor> binderMembers);

    /**
     * Replaces the picked members; getInviteConfig then returns this list.
     */
    void updateMembers(List<ContactInfo> members);

    /** What the invite screen is opened with. */
    Object getInviteConfig();
}
