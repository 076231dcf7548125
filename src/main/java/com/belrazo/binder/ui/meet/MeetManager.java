package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;

/**
 * Calls and meets. This build has no meet engine: no meet runs, and starting or joining one fails with
 * UNAVAILABLE.
 */
public class MeetManager {
    /** The code a call or meet fails with in this build. */
    public static final int UNAVAILABLE = 501;
    private static final String NO_MEETS = "Meetings are not part of this app build";
    private static final MeetManager instance = new MeetManager();

    public interface MeetLoadFailureListener {
        void onFailed(int errorCode, String errorMessage);

        void onStarted(String url);
    }

    public interface MeetJoinCallback {
        void onMeetInfo(MeetInfo info);

        void onFailed(int errorCode, String errorMessage);

        void onJoined(String sessionKey);
    }

    /** What a meet being joined is. */
    public static class MeetInfo {
    }

    public static MeetManager getInstance() {
        return instance;
    }

    public static boolean isInMeeting() {
        return false;
    }

    public static boolean isInMeet() {
        return isInMeeting();
    }

    public static boolean isMeetStarted() {
        return isInMeeting();
    }

    public static boolean isCurrentMeet(String meetId) {
        return false;
    }

    /** The user hosts the running meet. */
    public boolean isHost() {
        return false;
    }

    public void startCall(Object meet, UserImpl peer, CallConfig.CallOptions options, ApiCallback<CallSession> callback) {
        callback.onError(UNAVAILABLE, NO_MEETS);
    }

    public void startMeet(String topic, Object options, MeetLoadFailureListener listener) {
        listener.onFailed(UNAVAILABLE, NO_MEETS);
    }

    public void startBinderMeet(UserBinder binder, Object options, MeetLoadFailureListener listener, Object extra) {
        listener.onFailed(UNAVAILABLE, NO_MEETS);
    }

    public void joinMeet(String meetId, MeetJoinCallback callback, Object extra) {
        callback.onFailed(UNAVAILABLE, NO_MEETS);
    }

    /** Invites into the running meet; with none running there is no one to invite into. */
    public void inviteToMeet(InviteesVO invitees, Object message, Object callback) {
    }

    /** The running meet uses the microphone. */
    public boolean isAudioInUse() {
        return isInMeeting();
    }
}
