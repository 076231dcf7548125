/*
 * Loads a meet, keeps a MeetScheduleView in step with it, and turns an edited MeetInfo into
 * schedule, update, member-removal and invite requests. initialize must run before attachView,
 * because attachView adds a listener to and loads through the meetModel that initialize creates.
 * The listener redraws the view and reloads members, and the loaded list is cached for later
 * scheduling checks. Remove, update and invite requests share the pendingCount counter, and the
 * reply that brings it to zero hides progress and closes the view. cleanup undoes the event-bus
 * registration and drops meetModel.
 */
package com.belrazo.mepsdk.meet;

import android.text.TextUtils;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.BinderLoader;
import com.belrazo.binder.auth.MeetInteractor;
import com.belrazo.binder.auth.MeetInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.Session;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.app.AppSession;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RecurrenceInfo;
import com.belrazo.core.CoreSession;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class MeetSchedulePresenterImpl implements MeetContract {

    private static final String TAG = MeetSchedulePresenterImpl.class.getSimpleName();

    /**
     * Runs the meet-level server calls: delete, update, schedule and invite.
     */
    private final MeetInteractor meetController = new MeetInteractorImpl();

    private final Session sessionManager = SessionImpl.getInstance();

    private Binder3 meet;

    private MeetScheduleView view;

    private String meetId;

    /**
     * Stays null until the first successful reloadMembers, and is passed to
     * BinderUtils.containsMembers when a meet is rescheduled through the private scheduleMeet.
     */
    private List<Actor> members = null;

    /**
     * Counts remove, update and invite requests still awaiting a reply. It is atomic because
     * callbacks change it. Example: one update plus two removals makes 3, and the view closes only
     * when the third reply brings it back to 0.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Created in initialize and set to null in cleanup, so removeMembers, reloadMembers and
     * cleanup check it before use.
     */
    private BinderInteractor meetModel;

    /**
     * Starts true and is cleared only on the external, non-first-occurrence path of scheduleMeet.
     * After that, removals and invites are skipped and a successful private scheduleMeet leaves
     * the view open. Nothing in this class sets it back to true.
     */
    boolean shouldInvite = true;

    private PresenceManager presenceService = CoreSession.getInstance().getPresenceManager();

    @Override
    public void deleteMeet() {
        // Before initialize there is no meet, so nothing is sent.
        if (meetController == null || meet == null) {
            return;
        }
        Log.i(TAG, "deleteMeet");

        meetController.deleteMeet(meet, new ResultCallback<Binder3>() {

            @Override
            public void onCompleted(Binder3 resultData) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public String getMeetId() {
        // A meet with an id gives it through a new Binder2 name; one without gives "".
        if (!TextUtils.isEmpty(meetId)) {
            Binder2 pendingMeet = new Binder2();
            pendingMeet.setName(meetId);
            return pendingMeet.getName();
        }
        return "";
    }

    @Override
    public boolean isJoinable() {
        // Joinable only when the current user has meet enabled and the user is not currently in a
        // group.
        return sessionManager.getCurrentUser().isMeetEnabled()
                && !CoreSession.getInstance().getGroupManager().isInGroup();
    }

    @Override
    public void cleanup() {
        meetController.cleanup();
        if (meetModel != null) {
            meetModel.cleanup();
            meetModel = null;
        }
        // Pairs with the register call in initialize; without it the bus would keep delivering
        // BinderEvents to this presenter.
        BinderEventBus.getInstance().unregister(this);
    }

    @Override
    public boolean isMeetOwner() {
        // The answer comes from the org info, not from the loaded meet.
        return CoreSession.getInstance().getOrgManager().getOrgInfo().isOwner();
    }

    @Override
    public void initialize(Binder3 binder) {
        // Registers before loading so that onSubscribeEvent can receive events from the start;
        // cleanup must unregister.
        BinderEventBus.getInstance().register(this);
        this.meet = binder;
        this.meetId = binder.getId();
        // attachView depends on this instance and will fail if it runs before initialize.
        this.meetModel = new BinderInteractorImpl();
        BinderLoader.getInstance().load(meet.getBinderId(), new ResultCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(BinderEvent event) {
        // Only events of type 194 act here, by closing the view; any other event, or any event
        // with no view attached, is ignored.
        if (event.getType() == 194 && view != null) {
            view.onClose();
        }
    }

    @Override
    public void detachView() {
        // Every callback checks view for null, so replies that arrive after detaching are dropped
        // without touching the screen.
        this.view = null;
    }

    /**
     * Sends one removeMember request per actor and counts each one in pendingCount. A success and
     * an error both decrement the count, and the reply that reaches zero hides progress and closes
     * the view. If meetModel is cleared mid-loop, the loop stops, but requests already sent stay
     * counted.
     */
    private void removeMembers(final MeetInfo meetInfo, final List<ContactInfo> inviteeInfo, final List<ContactInfo> teamInfo, final List<Actor> members) {
        for (Actor member : members) {
            if (meetModel == null) {
                return;
            }
            // Incremented before the request, so a reply that arrives early cannot drive the count
            // to zero while other requests are still due.
            pendingCount.incrementAndGet();
            meetModel.removeMember(member, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void resultData) {
                    Log.d(TAG, "removeMember success");
                    if (pendingCount.decrementAndGet() <= 0 && view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "removeMember errorCode{} message{}",
                            errorCode, errorMessage);
                    if (pendingCount.decrementAndGet() <= 0 && view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }
            });
        }
    }

    @Override
    public void attachView(MeetScheduleView scheduleView) {
        // Requires initialize to have run. The listener is added before loadBinder, so the first
        // state change after loading reaches the view.
        this.view = scheduleView;

        meetModel.addListener(new BinderInteractor.BinderInteractorListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onBinderDeleted() {
                Log.d(TAG, "onBinderDeleted");
                if (view != null) {
                    view.onClose();
                }
            }

            @Override
            public void onLoadError(int errorCode, String errorMessage) {
                if (view != null) {
                    // On load, refresh or save errors, the view is redrawn from the meet as
                    // currently held, with meetModel's recording flag.
                    view.updateMeetView(meet, meetModel.isRecordingEnabled());
                }
            }

            @Override
            public void onRefreshError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.updateMeetView(meet, meetModel.isRecordingEnabled());
                }
            }

            @Override
            public void onSaveError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.updateMeetView(meet, meetModel.isRecordingEnabled());
                }
            }

            @Override
            public void onLoadListener(BinderInteractor.BinderLoadListener loadListener) {

            }

            @Override
            public void onMemberProgress(Actor member, long progress) {

            }

            @Override
            public void onRecordingStarted() {

            }

            @Override
            public void onRecordingStopped() {

            }

            @Override
            public void onStateChanged(boolean refreshSuccess) {
                // A state change redraws the meet and then refreshes members; membership events
                // below only refresh members.
                if (view != null) {
                    view.updateMeetView(meet, meetModel.isRecordingEnabled());
                }
                reloadMembers();
            }

            @Override
            public void onMembersAdded(List<Actor> members) {
                reloadMembers();
            }

            @Override
            public void onMembersRemoved(List<Actor> members) {
                reloadMembers();
            }

            @Override
            public void onMembersUpdated(List<Actor> members) {
                reloadMembers();
            }
        });
        meetModel.loadBinder(meet, null);
    }

    @Override
    public boolean saveMeetInfo(MeetInfo meetInfo) {
        Date startTime = new Date(meet.getStartTime());
        Date endTime = new Date(meet.getEndTime());
        String agenda = meet.getAgenda();
        boolean recordingEnabled = meetModel.isRecordingEnabled();
        return !TextUtils.equals(meetInfo.getTopic(), meet.getName()) || !Objects.equals(meetInfo.getStartDate(), startTime) ||
                !Objects.equals(meetInfo.getEndDate(), endTime) || !TextUtils.equals(agenda, meetInfo.getAgenda()) ||
                recordingEnabled != meetInfo.isRecordingEnabled() || !TextUtils.equals(meetInfo.getRecurrence(), meet.getRecurrenceRule()) ||
                !TextUtils.equals(meetInfo.getLocation(), meet.getLocation());
    }

    /**
     * Takes one of three routes. For an unsaved meet it removes the given members and invites
     * teamInfo. For a saved recurring internal meet that has a recurrence rule, it reschedules
     * through the private overload. Any other saved meet gets new start and end times worked out
     * and an updateMeet request.
     */
    @Override
    public void scheduleMeet(final MeetInfo meetInfo, final List<ContactInfo> inviteeInfo,
                             final List<ContactInfo> teamInfo, final List<Actor> members) {
        // Both times stay 0 when start, end and recurrence all match the meet, and they are passed
        // to updateMeet as 0.
        long newStartTime = 0L;
        long newEndTime = 0L;
        String topic;
        if (null == meet || null == meetController || null == meetInfo) {
            return;
        }
        if (!meet.isSaved()) {
            if (members != null && !members.isEmpty()) {
                removeMembers(meetInfo, inviteeInfo, teamInfo, members);
            }
            if (teamInfo != null && !teamInfo.isEmpty()) {
                inviteToMeet(meetInfo, inviteeInfo, teamInfo);
            }
            // If neither list queued a request, no callback will close the view, so it is closed
            // here.
            if (pendingCount.get() <= 0 && view != null) {
                view.hideProgress();
                view.onClose();
            }
            return;
        }
        // When the limit check returns true, nothing is sent and no progress is shown. The
        // duration is end minus start in milliseconds.
        if (PlanLimits.enforceMeetDurationLimit(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        Date oldMeetStartDate = new Date(meet.getStartTime());
        Date oldMeetEndDate = new Date(meet.getEndTime());
        if (meet.isRecurring() && !meet.isExternal() && !TextUtils.isEmpty(meetInfo.getRecurrence())) {
            scheduleMeet(meetInfo, inviteeInfo, meetId);
        } else {
            if (!Objects.equals(meetInfo.getStartDate(), oldMeetStartDate)) {
                // An external meet whose occurrence is not the first and whose start moved is
                // split. A new meet is scheduled from the edited values, and the old series is
                // then updated to end before the old start with its own times, topic, agenda and
                // recording flag. The private call reads meetInfo before the setters below
                // overwrite it, so the new meet gets the edits.
                if (meet.isExternal() && !BinderUtils.isFirstOccurrence(meet.getSchedule(), meet)) {
                    shouldInvite = false;
                    scheduleMeet(meetInfo, inviteeInfo, this.meetId);
                    AppSession binderPage = AppResources.getInstance().getAppSession();
                    if (binderPage != null) {
                        RecurrenceInfo info = binderPage.getProvider().createRecurrenceInfo(meet.getRecurrenceRule());
                        // end the existing series on the day before the old start
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(oldMeetStartDate.getTime());
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        // Example: an old start of Tuesday 10:00 gives an until date of Monday
                        // 23:59:59.999 in the device's default time zone.
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        c.set(Calendar.MILLISECOND, 999);
                        info.setUntilDate(c.getTime());
                        info.setFrequency(5);
                        meetInfo.setRecurrence(binderPage.getProvider().toRecurrenceRule(info));
                    }
                    newEndTime = meet.getSchedule().getEndTime();
                    newStartTime = meet.getSchedule().getStartTime();
                    topic = meet.getName();
                    meetInfo.setTopic(topic);
                    meetInfo.setAgenda(meet.getAgenda());
                    meetInfo.setRecordingEnabled(meetModel.isRecordingEnabled());
                } else {
                    newStartTime = meetInfo.getStartDate().getTime();
                    newEndTime = meetInfo.getEndDate().getTime();
                }
            } else if (!Objects.equals(meetInfo.getEndDate(), oldMeetEndDate)) {
                // For an external meet only the end moved, so the series end is shifted by the
                // same amount as the occurrence end. Example: an old end of 11:00 and a new end of
                // 11:30 add 1,800,000 ms to the schedule's end time.
                if (meet.isExternal()) {
                    newStartTime = meet.getSchedule().getStartTime();
                    newEndTime = meet.getSchedule().getEndTime() + (meetInfo.getEndDate().getTime() - oldMeetEndDate.getTime());
                } else {
                    newStartTime = meetInfo.getStartDate().getTime();
                    newEndTime = meetInfo.getEndDate().getTime();
                }
            } else if (!TextUtils.equals(meetInfo.getRecurrence(), meet.getRecurrenceRule())) {
                // When only the recurrence changed, an external meet keeps its series times and an
                // internal one takes the dates from meetInfo.
                if (meet.isExternal()) {
                    newEndTime = meet.getSchedule().getEndTime();
                    newStartTime = meet.getSchedule().getStartTime();
                } else {
                    newStartTime = meetInfo.getStartDate().getTime();
                    newEndTime = meetInfo.getEndDate().getTime();
                }
            }
            // Removals start before updateMeet, so their count is already in pendingCount when
            // onCompleted checks it. updateMeet holds one count of its own until it reports back.
            pendingCount.incrementAndGet();
            // Removals are skipped on the split path, where shouldInvite is false.
            if (shouldInvite && members != null && !members.isEmpty()) {
                removeMembers(meetInfo, inviteeInfo, teamInfo, members);
            }
            // Topic, location, agenda, recording flag and recurrence are read from meetInfo, which
            // the split path may have overwritten with the old series' values.
            meetController.updateMeet(meet, meet.getId(), meetInfo.getTopic(), newStartTime, newEndTime,
                    meetInfo.getLocation(), meetInfo.getAgenda(), meetInfo.isRecordingEnabled(), meetInfo.getRecurrence(), new ResultCallback<Binder3>() {

                        @Override
                        public void onCompleted(Binder3 resultData) {
                            // Invites are queued and counted before this request's own share is
                            // released, so the view stays open until they reply. Example: 1 for
                            // the update plus 1 for the invite makes 2; the decrement leaves 1,
                            // and the invite's reply closes the view.
                            if (shouldInvite) {
                                if (teamInfo != null && !teamInfo.isEmpty()) {
                                    inviteToMeet(meetInfo, inviteeInfo, teamInfo);
                                }
                                if (pendingCount.decrementAndGet() <= 0 && view != null) {
                                    view.hideProgress();
                                    view.onClose();
                                }
                            } else {
                                // On the split path the view closes at once, whatever the count
                                // is.
                                pendingCount.decrementAndGet();
                                if (view != null) {
                                    view.hideProgress();
                                    view.onClose();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "updateMeetInfo errorCode{} message{}",
                                    errorCode, errorMessage);
                            // An error only hides progress and leaves the view open. A removal
                            // reply that arrives later and brings the count to zero can still
                            // close it.
                            pendingCount.decrementAndGet();
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
            // Runs right after the request is sent, before any reply, with add-to-calendar set.
            if (view != null) {
                view.showMeetInfo(meetInfo, true);
            }
        }
    }

    /**
     * Sorts teamInfo into team ids, phones, emails and usernames, each contact landing in at most
     * one list, and sends them as one invite. The invite is counted in pendingCount, and both
     * replies decrement it and close the view at zero. Null contacts are skipped, and a contact
     * with no phone, email or username adds nothing.
     */
    public void inviteToMeet(MeetInfo meetInfo, final List<ContactInfo> inviteeInfo,
                             final List<ContactInfo> teamInfo) {
        if (teamInfo == null || null == meet) {
            return;
        }
        List<String> emails = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> usernames = new ArrayList<>();
        for (ContactInfo info : teamInfo) {
            if (info == null) {
                continue;
            }
            // Either a Team, or an Actor that is a team, contributes only its team id.
            if (info.getUserObject() instanceof Team) {
                teamIds.add(((Team) info.getUserObject()).getTeamId());
            } else if (info.getUserObject() instanceof Actor && ((Actor) info.getUserObject()).isTeam()) {
                teamIds.add(((Actor) info.getUserObject()).getTeam().getTeamId());
            } else {
                String email = info.getEmail();
                String phone = info.getPhoneNumber();
                String username = info.getUsername();
                // The order of preference is phone, then email, then username. Example: a contact
                // with both a phone and an email is invited by phone only.
                if (!TextUtils.isEmpty(phone)) {
                    phones.add(phone);
                } else if (!TextUtils.isEmpty(email)) {
                    emails.add(email);
                } else if (!TextUtils.isEmpty(username)) {
                    usernames.add(username);
                }
            }
        }
        InviteesVO inviteesVO = new InviteesVO();
        inviteesVO.setEmails(emails);
        inviteesVO.setPhones(phones);
        inviteesVO.setTeamIds(teamIds);
        inviteesVO.setUsernames(usernames);
        pendingCount.incrementAndGet();
        meetController.inviteMembers(meet, null, inviteesVO, new ResultCallback<Void>() {
                @Override
                public void onCompleted( Void resultData) {
                    Log.d(TAG, "inviteToMeet success");
                    if (pendingCount.decrementAndGet() <= 0 && view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "inviteToMeet errorCode{} message{}",
                            errorCode, errorMessage);
                    if (pendingCount.decrementAndGet() <= 0 && view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }
            });
    }

    /**
     * Checks the session-user and duration limits, schedules a meet, and on success invites
     * inviteeInfo to the result. When meetId is set, one invitee is not counted toward the user
     * limit. Example: 5 invitees with a meetId are checked as 4.
     */
    private void scheduleMeet(MeetInfo meetInfo, final List<ContactInfo> inviteeInfo, String meetId) {
        if (null == meetController || null == meetInfo) {
            return;
        }
        int inviteCount = inviteeInfo.size();
        if (!TextUtils.isEmpty(meetId)) {
            inviteCount -= 1;
        }

        if (PlanLimits.enforceSessionUsersLimit(true, inviteCount)) {
            return;
        }

        if (PlanLimits.enforceMeetDurationLimit(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }

        if (!TextUtils.isEmpty(meetId)) {
            // The id is kept only when BinderUtils.containsMembers(members, inviteeInfo) returns
            // true; otherwise the meet is scheduled with a null id.
            if (!BinderUtils.containsMembers(members, inviteeInfo)) {
                meetId = null;
            }
        }
        if (view != null) {
            view.showProgress();
        }
        // The meetInfo values are read at call time, so later changes to meetInfo do not reach
        // this request.
        meetController.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartDate()
                .getTime(), meetInfo.getEndDate().getTime(), meetInfo.getLocation(),
                meetId, meetInfo.getAgenda(), meetInfo.isRecordingEnabled(), meetInfo.getRecurrence(),
                new ResultCallback<Binder3>() {

                    @Override
                    public void onCompleted( Binder3 resultData) {
                        Log.i(TAG, "schedule onCompleted()");
                        // Here email wins over phone and usernames are not collected. The invite
                        // has no callback and is not counted in pendingCount, so the view does not
                        // wait for it.
                        if (inviteeInfo != null) {
                            List<String> emails = new ArrayList<>();
                            List<String> phones = new ArrayList<>();
                            List<String> teamIds = new ArrayList<>();
                            for (ContactInfo info : inviteeInfo) {
                                if (info == null) continue;
                                if (info.getUserObject() instanceof Team) {
                                    teamIds.add(((Team) info.getUserObject()).getTeamId());
                                } else if (info.getUserObject() instanceof Actor && ((Actor) info.getUserObject()).isTeam()) {
                                    teamIds.add(((Actor) info.getUserObject()).getTeam().getTeamId());
                                } else {
                                    String email = info.getEmail();
                                    String phone = info.getPhoneNumber();
                                    if (!TextUtils.isEmpty(email)) {
                                        emails.add(email);
                                    } else if (!TextUtils.isEmpty(phone)) {
                                        phones.add(phone);
                                    }
                                }
                            }
                            InviteesVO inviteesVO = new InviteesVO();
                            inviteesVO.setEmails(emails);
                            inviteesVO.setPhones(phones);
                            inviteesVO.setTeamIds(teamIds);
                            if (null != meetController) {
                                meetController.inviteMembers(resultData, null, inviteesVO, null);
                            }
                        }

                        ActivityNav.showToast(AppResources.getCurrentActivity(),
                                AppResources.getString(R.string.Schedule_Meet_successfully));
                        if (view != null) {
                            // The scheduled meet is opened only when meetInfo asks for it and the
                            // server returned one.
                            if (meetInfo.shouldOpenMeet() && resultData != null)
                                view.onMeetScheduled(resultData);

                            view.hideProgress();
                            // On the split path the view is left open here, and the updateMeet
                            // callback closes it instead.
                            if (shouldInvite) {
                                view.onClose();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.i(TAG,
                                "schedule onError(), errorCode={}, message={}",
                                errorCode, errorMessage);

                        if (view != null) {
                            view.hideProgress();
                        }

                        // The raw message is shown only when PlanLimits.handleSessionLimitError
                        // returns false for this code.
                        if (!PlanLimits.handleSessionLimitError(errorCode)) {
                            ActivityNav.showToast(
                                    AppResources.getCurrentActivity(),
                                    errorMessage);
                        }
                    }
                });
    }

    /**
     * Fetches the members through meetModel, shows them and caches them in members. Errors are
     * only logged, so members keeps its previous value. Does nothing after cleanup.
     */
    private void reloadMembers() {
        Log.d(TAG, "reloadMembers()");
        if (meetModel != null) {
            meetModel.loadMembers(new ResultCallback<List<Actor>>() {
                @Override
                public void onCompleted( List<Actor> resultData) {
                    Log.d(TAG, "reloadMembers onCompleted");
                    if (view != null) {
                        view.showMembers(resultData);
                    }
                    // The list is cached even when no view is attached, so later scheduling checks
                    // still see it.
                    members = resultData;
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG, "reloadMembers error, errorCode={}, messge={}",
                            errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void inviteContacts(final List<ContactInfo> contacts) {
        // Invites no one: it queries presence for the contacts whose user object is a BaseUser,
        // then passes the full list, including the others, to showPresence. A null or empty list
        // returns at once, and a query error is only logged.
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        List<BaseUser> baseUsers = new ArrayList<>();
        for (ContactInfo info : contacts) {
            if (info.getUserObject() instanceof BaseUser) {
                baseUsers.add((BaseUser) info.getUserObject());
            }
        }
        // This can run with an empty list when no contact holds a BaseUser.
        presenceService.queryPresence(baseUsers, new ResultCallback<Void>() {
            @Override
            public void onCompleted( Void resultData) {
                Log.d(TAG, "queryPresenceStatus onCompleted.");
                if (view != null) {
                    view.showPresence(contacts);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    @Override
    public boolean isScheduled() {
        // Delegates to BinderUtils.isScheduledMeet on the loaded meet, which is null before
        // initialize.
        return BinderUtils.isScheduledMeet(meet);
    }
}
