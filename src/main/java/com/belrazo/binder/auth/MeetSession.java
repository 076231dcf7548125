/*
 * Declares a meet session: its pages, participants, host and presenter roles, lock, audio, video,
 * recording, screen sharing, and joining or leaving. Operations that act on the session report
 * through a ResultCallback, while plain getters return current values. Observers attach through
 * nested participant, control, app and content listener types. A RequestHandler answers incoming
 * requests through a RequestCallback. connect hands the session a NetworkDefs client together with
 * the control and participant listeners.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionConfig;

import java.util.List;
import java.util.Map;

public interface MeetSession {
    /**
     * getPages returns the pages directly, while setPages reports completion through its callback.
     */
    List<BinderFile> getPages();

    void setPages(List<BinderFile> pages, ResultCallback<Void> callback);

    int getStatus();

    String getTopic();

    Participant getHost();

    Participant getLocalParticipant();

    Participant getParticipantById(String uid);

    /**
     * requestHostRole, setLocked, requestLock, stopRecording and the mute calls deliver a Boolean
     * outcome instead of Void.
     */
    void requestHostRole(ResultCallback<Boolean> callback);

    boolean isLocked();

    boolean isUCMeet();

    /**
     * isLocked reads the lock state. setLocked asks for a change and reports the outcome through
     * the callback.
     */
    void setLocked(boolean locked, ResultCallback<Boolean> callback);

    boolean isActive();

    void sendMessage(ParticipantEntity entity, ResultCallback<Void> callback);

    void removeContentListener(ContentListener l);

    void addRequestHandler(RequestHandler h);

    void setName(String name, String pwd);

    void addContentListener(ContentListener l);

    void addEventListener(MeetListener l);

    void setVideoEnabled(boolean enabled);

    void pauseMeet(ResultCallback<Void> callback);

    void cleanup();

    boolean isAudioEnabled();

    boolean isVideoEnabled();

    boolean isRecording();

    void stopRecording(ResultCallback<Boolean> callback);

    void muteParticipant(Participant part, ResultCallback<Boolean> callback);

    void unmuteParticipant(Participant part, ResultCallback<Boolean> callback);

    boolean isMuted();

    void getMeetUrl(ResultCallback<String> callback);

    Attachment getSessionInfo();

    String getMeetId();

    String getSessionId();

    BinderObject getMeetingInfo();

    boolean isScreenSharing();

    void joinMeet(String meetId, ResultCallback<Void> callback);

    void updateVideoStatus(String pageId, int status, long timestamp, ResultCallback<Void> callback);

    /**
     * Join, leave and update are reported per participant; the presenter start and stop callbacks
     * carry no participant.
     */
    interface ParticipantListener {
        void onParticipantJoined(Participant participant);
        void onParticipantLeft(Participant participant);
        void onParticipantUpdated(Participant participant);
        void onPresenterStarted();
        void onPresenterStopped();
    }

    interface MeetControlListener {
        void onStart();
        void onStop();
        void onLocked();
        void onMuted();
        void onUnmuted();
        void onRecordingStarted();
        void onRecordingStopped();
        void onCallStatus(int status);
        void onMessage(final String message);
        void onTimeUpdated(long timeMs);
    }

    /**
     * Keyed by MeetSdk.MediaType, so one pair of callbacks covers every kind of app added to or
     * removed from the meet.
     */
    interface MeetAppListener {
        void onAppAdded(MeetSdk.MediaType app);
        void onAppRemoved(MeetSdk.MediaType app);
    }

    void connect(NetworkDefs client, MeetControlListener listener, ParticipantListener partListener);

    void getAttendees(ResultCallback<List<BaseEntity>> callback);

    void addAppListener(MeetAppListener l);

    /**
     * Looks up by numeric id, alongside getParticipantById, which takes a String uid.
     */
    Participant getParticipant(long id);

    /**
     * Invitees come as separate lists of user ids, emails, phone numbers, team ids and group ids.
     * roleMap maps each key to a list of strings, and a message is passed alongside.
     */
    void updateSettings(List<String> userIds, List<String> emails, List<String> phoneNumbers, List<String> teamIds, List<String> groupIds, Map<String, List<String>> roleMap, String message, ResultCallback<Void> callback);

    UserBinder getBinder();

    boolean isJoined();

    Participant getActiveSpeaker();
    void leaveMeet(ResultCallback<Void> callback);
    void endMeet(ResultCallback<Void> callback);
    /**
     * requestJoin and joinWithOptions both deliver a String result through their callback.
     */
    void requestJoin(String name, String email, String mobile, String number, ResultCallback<String> callback);
    void joinWithOptions(SessionConfig.JoinOptions options, ResultCallback<String> result);
    boolean isStarted();
    boolean isPresenter();
    boolean isHost();
    void stopScreenShare(ResultCallback<Void> callback);
    void requestLock(ResultCallback<Boolean> callback);
    Attachment getSession(String session_id);
    List<BaseEntity> getAttachments();
    List<Participant> getParticipants();

    /**
     * A RequestHandler receives a request string and answers by calling handle on this callback
     * with isOK.
     */
    interface RequestCallback {
        void handle(boolean isOK);
    }

    interface RequestHandler {
        void handleRequest(String request, MeetSession.RequestCallback callback);
    }

    /**
     * Content listener
     */
    interface ContentListener {
        void onPageAdded(BinderFile page);

        void onPageRemoved(BinderFile page);

        void onPageUpdated(BinderFile page);

        void onContentsAdded(List<Attachment> attachment);

        void onContentsRemoved(List<Attachment> attachment);
    }
}
