/*
 * Callbacks the meet-scheduling presenter uses to drive its screen: meet info, presence and member
 * lists, redrawing the meet, progress, closing, and handing over a newly scheduled meet.
 */
package com.belrazo.mepsdk.meet;

import com.belrazo.binder.core.base.BaseView;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetScheduleView extends BaseView {

    void showMeetInfo(MeetInfo meetInfo, boolean isAddToCalendar);

    void showPresence(List<ContactInfo> contacts);

    void showMembers(List<Actor> members);

    void updateMeetView(Binder3 meet, boolean isRecordEnabled);

    void onClose();

    void onMeetScheduled(Binder3 meet);
}
