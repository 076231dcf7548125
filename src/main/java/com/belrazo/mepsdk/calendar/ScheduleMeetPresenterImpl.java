/*
 * Turns a requested time into a rounded start, hands the new-meet screen a one-hour draft, then on
 * confirm schedules the meet and invites its members in two chained server calls. initialize has
 * to run before onViewCreate, since the draft is built from the startTime it sets. The view
 * receives every outcome: success only after both calls succeed, failure from whichever call errs.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.auth.MeetInteractor;
import com.belrazo.binder.auth.MeetInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.mepsdk.invite.ContactInviteesConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules a new meet on the server (the signed-in user hosts it), then invites its members.
 */
public class ScheduleMeetPresenterImpl implements ScheduleMeetPresenter {
    private static final long FIVE_MINUTES = 5 * 60 * 1000L, ONE_HOUR = 60 * 60 * 1000L;
    private final MeetInteractor meetInteractor = new MeetInteractorImpl();
    private ScheduleMeetView view;
    private long startTime;
    private List<ContactInfo> members = new ArrayList<>();

    /** The meet starts at the next 5-minute mark at or after the time and lasts an hour. */
    @Override
    public void initialize(long time) {
        // Rounds up by integer division: for 7 minutes (420000 ms), (420000 + 299999) / 300000 =
        // 2, giving 600000 ms, which is 10 minutes; a time already on a mark, such as 300000,
        // stays as it is because the added 299999 does not reach the next multiple.
        startTime = (time + FIVE_MINUTES - 1) / FIVE_MINUTES * FIVE_MINUTES;
    }

    @Override
    public void onViewCreate(ScheduleMeetView view) {
        this.view = view;
        MeetInfo info = new MeetInfo();
        info.setStartTime(new Date(startTime));
        info.setEndTime(new Date(startTime + ONE_HOUR));
        OrgMember me = SessionImpl.getInstance().getCurrentUser();
        // The default topic is the user's first name, or the full name when there is no first
        // name.
        view.onMeetInfoLoaded(info, me.getFirstName() != null ? me.getFirstName() : me.getName());
    }

    @Override
    public boolean isRecordingEnabled() {
        return PlanLimits.isMeetRecordingEnabled();
    }

    /** Over the plan's meet length or session size nothing is sent (PlanLimits tells the user). */
    @Override
    public void scheduleMeet(final MeetInfo info, final List<ContactInfo> contacts, UserBinder binder,
                             List<Actor> binderMembers) {
        long start = info.getStartTime().getTime(), end = info.getEndTime().getTime();
        // The checks short-circuit: once the duration check stops the meet, the session size is
        // not checked; a null contact list counts as zero people. binder and binderMembers play no
        // part here.
        if (PlanLimits.enforceMeetDurationLimit(end - start)
                || PlanLimits.enforceSessionUsersLimit(true, contacts == null ? 0 : contacts.size())) {
            return;
        }
        meetInteractor.scheduleMeet(info.getTopic(), start, end, info.getLocation(), null, info.getAgenda(),
                info.isRecordingEnabled(), info.getRecurrenceRule(), info.getTimeZoneId(),
                new ResultCallback<Binder3>() {
                    @Override
                    public void onCompleted(Binder3 meet) {
                        // Invites go out only once the server has returned the scheduled meet, and
                        // they are built from the contacts passed to scheduleMeet, not from the
                        // list kept by updateMembers.
                        meetInteractor.inviteMembers(meet, null, ContactInviteesConverter.toInvitees(contacts),
                                new ResultCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        // The view can be unset when the answer arrives, so each
                                        // outcome checks it first.
                                        if (view != null) {
                                            view.onScheduleMeetSuccess();
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        failed(errorCode, errorMessage);
                                    }
                                });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        failed(errorCode, errorMessage);
                    }
                });
    }

    private void failed(int errorCode, String errorMessage) {
        if (view != null) {
            view.onScheduleMeetFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void updateMembers(List<ContactInfo> members) {
        // The caller's list itself is kept, not a copy, so later changes to it also show in what
        // getInviteConfig returns.
        this.members = members;
        if (view != null) {
            view.onMembersUpdated(members);
        }
    }

    /** The invite screen starts from the members picked so far. */
    @Override
    public Object getInviteConfig() {
        return members;
    }
}
