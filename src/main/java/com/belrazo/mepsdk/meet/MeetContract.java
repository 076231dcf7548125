/*
 * Declares what a meet presenter bound to a MeetScheduleView and a Binder3 offers: scheduling with
 * attendee and member lists, inviting contacts, saving or deleting a meet, and reading its id,
 * joinable, owner and scheduled state.
 */
package com.belrazo.mepsdk.meet;

import com.belrazo.binder.core.base.BasePresenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetContract extends BasePresenter<MeetScheduleView, Binder3> {
    void scheduleMeet(MeetInfo meetInfo, List<ContactInfo> attendees, List<ContactInfo> delAttendees, List<Actor> members);

    void inviteContacts(List<ContactInfo> contactInfo);

    boolean saveMeetInfo(MeetInfo meetInfo);

    void deleteMeet();

    String getMeetId();

    boolean isJoinable();

    boolean isMeetOwner();

    boolean isScheduled();
}
