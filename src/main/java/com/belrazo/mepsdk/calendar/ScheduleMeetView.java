package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The new-meet screen as its presenter drives it.
 */
public interface ScheduleMeetView {

    /** The meet to start from (its start and end) and the topic a nameless meet gets. */
    void onMeetInfoLoaded(MeetInfo meetInfo, String defaultTopic);

    /**
     * Called only after both scheduling and inviting succeeded.
     */
    void onScheduleMeetSuccess();

    /**
     * The code and message of whichever server step failed.
     */
    void onScheduleMeetFailed(int errorCode, String errorMessage);

    void onMembersLoaded(List<ContactInfo> contacts);

    void onMembersUpdated(List<ContactInfo> contacts);

    void onClose();
}
