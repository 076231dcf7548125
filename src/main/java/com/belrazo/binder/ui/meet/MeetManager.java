package com.belrazo.binder.ui.meet;

import android.graphics.Bitmap;
import android.net.Uri;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.BoardEventSubscriber;
import com.belrazo.binder.auth.ChatContentCreatorImpl;
import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.auth.MeetInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.data.interactor.MeetInfoCallback;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.meet.roster.view.VideoLayout;
import com.belrazo.common.framework.R;
import com.belrazo.core.audio.AudioRouteManager;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.meetsdk.Document;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.MeetViewHost;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.core.SdkManager;
import com.belrazo.meetsdk.provider.MeetProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.meet.MediaEngine;

/**
 * The running meet (one at a time): it is the meet's binder on the server, which keeps who joined, the host, the
 * presenter, the lock, the recording, the spotlight, what is shared (the screen, or a file of the binder) and each
 * participant's audio and video as the binder's "roster" items and root properties; its recordings are the binder's
 * "resources". The manager joins and leaves it (JOIN_MEET, LEAVE_MEET, END_MEET), changes it
 * (SET_MEET_STATE, SET_PARTICIPANT), follows the binder's changes (the roster, through BinderInteractor) and its
 * meet events (BoardEventSubscriber), drives the media engine accordingly and tells the meet screen through
 * MeetEventBus ({@link #post}).
 */
public class MeetManager implements MeetProvider.Session, BoardEventSubscriber.MeetEventListener,
        BoardEventSubscriber.AudioConfListener, BoardEventSubscriber.RecordingListener,
        BinderInteractor.BinderInteractorListener {
    /** The codes of the events posted to the meet screen. */
    public static final int EVENT_ROSTER = 1, EVENT_HOST = 2, EVENT_PRESENTER = 3, EVENT_LOCK = 4,
            EVENT_RECORDING = 5, EVENT_ENDED = 6, EVENT_AUDIO = 7, EVENT_VIDEO_JOINED = 8, EVENT_VIDEO = 9,
            EVENT_ERROR = 10, EVENT_SHARING = 11, EVENT_CALL_STATE = 12, EVENT_AUDIO_ROUTE = 13, EVENT_CHAT = 14;
    private static final String TAG = "MeetManager";
    private static final MeetManager instance = new MeetManager();
    private final NetworkDefs client = BinderClient.getSdk();
    private String meetId;
    private boolean callMode, videoJoined, ending, uiVisible, audioAutoJoin, savingFiles;
    private long callStartTime;
    private String spotlight;
    private int chatCount, chatRead;
    private BoardEventSubscriber events;
    private BinderInteractor binderInteractor;
    private VideoLayout videoLayout;
    private AudioRouteManager audioRoute;
    private ScreenShareView screenShare;
    private Call call;
    /** Each participant's state as last seen: user id -> video, size, audio, mute, host, presenter. */
    private final Map<String, String> known = new HashMap<>();

    public interface MeetLoadFailureListener {
        void onFailed(int errorCode, String errorMessage);

        void onStarted(String url);

        default void onError(int errorCode, String errorMessage) {
            onFailed(errorCode, errorMessage);
        }
    }

    /** Told when a meet started for a call. */
    public interface MeetStartResultListener {
    }

    public interface MeetJoinCallback {
        void onMeetInfo(MeetInfo info);

        void onFailed(int errorCode, String errorMessage);

        void onJoined(String sessionKey);
    }

    /** The running meet as its details page shows it: its host and password. */
    public static class MeetInfo {
        private final String meetId;

        MeetInfo(String meetId) {
            this.meetId = meetId;
        }

        public String getPassword() {
            return BinderClient.getSdk().getStore().getStringProperty(meetId, "", "password");
        }

        public Actor getOwner() {
            Actor host = new Actor();
            host.setBinderId(meetId);
            host.setId(BinderClient.getSdk().getStore().getStringProperty(meetId, "", "host"));
            return host;
        }
    }

    public static MeetManager getInstance() {
        return instance;
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, "{}: {}", category, action);
    }

    public static boolean isInMeeting() {
        return instance.meetId != null;
    }

    public static boolean isInMeet() {
        return isInMeeting();
    }

    public static boolean isMeetStarted() {
        return isInMeeting();
    }

    public static boolean isCurrentMeet(String meetId) {
        return meetId != null && meetId.equals(instance.meetId);
    }

    private static MediaEngine engine() {
        return SdkManager.getInstance().getEngine();
    }

    // ---------------------------------------------------------------- starting and joining

    /** An instant meet with this topic: scheduled from now for an hour, then started. */
    public void startMeet(final String topic, Object options, final MeetLoadFailureListener listener) {
        long now = System.currentTimeMillis();
        new MeetInteractorImpl().scheduleMeet(topic, now, now + 3600000, null, null, null, false, null,
                TimeZone.getDefault().getID(), new ResultCallback<Binder3>() {
                    @Override
                    public void onCompleted(Binder3 meet) {
                        MeetProvider.StartOptions start = new MeetProvider.StartOptions();
                        start.name = topic;
                        start.binderId = meet.getBinderId();
                        startMeet(start, null, listener, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        listener.onFailed(errorCode, errorMessage);
                    }
                });
    }

    /** A call with the peer: an instant meet the peer is invited to. */
    public void startCall(Object meet, final UserImpl peer, CallConfig.CallOptions options,
                          final ApiCallback<CallSession> callback) {
        startMeet(AppResources.getString(R.string._Meet, peer.getName()), null, new MeetLoadFailureListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onStarted(String url) {
                callMode = true;
                call = new Call();
                InviteesVO invitees = new InviteesVO();
                invitees.setUserIds(Collections.singletonList(peer.getId()));
                inviteToMeet(invitees, null, null);
                joinAudio(false);
                callback.onCompleted(call);
            }
        });
    }

    /** A scheduled meet: once its binder loads (MeetBinderLoadListener), it is started. */
    public void startBinderMeet(UserBinder binder, Object options, MeetLoadFailureListener listener, Object extra) {
        Log.i("LiveMeetManager", "startScheduledMeet(), binder={}", binder.getBinderId());
        MeetBinder meet = new MeetBinder();
        meet.setObjectId(binder.getBinderId());
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.setListener(new MeetBinderLoadListener(this, interactor, new MeetProvider.StartOptions(), meet,
                listener, null));
        interactor.loadBinder(meet, null);
    }

    public void startMeet(MeetProvider.StartOptions options, Object extra, MeetLoadFailureListener failure,
                          MeetStartResultListener result) {
        join(options.binderId, false, failure);
    }

    /** Starts the meet as a call: the user's audio is joined at once. */
    public void startMeetCall(MeetProvider.StartOptions options, Object extra, boolean video,
                              MeetLoadFailureListener failure, MeetStartResultListener result) {
        join(options.binderId, true, failure);
    }

    /** Joins the meet going on in this meet's binder (e.g. from its link). */
    public void joinMeet(String meetId, final MeetJoinCallback callback, Object extra) {
        join(meetId, false, new MeetLoadFailureListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }

            @Override
            public void onStarted(String url) {
                callback.onMeetInfo(getMeetInfo());
                callback.onJoined(getMeetId());
            }
        });
    }

    private void join(final String id, final boolean call, final MeetLoadFailureListener listener) {
        if (meetId != null) {
            listener.onFailed(409, "A meet is running");
            return;
        }
        request("JOIN_MEET", id, null, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                begin(id, call);
                listener.onStarted(getMeetLink());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /** The server's reply came after the binder's new state: the roster there is the one the screen starts with. */
    private void begin(String id, boolean call) {
        meetId = id;
        callMode = call;
        this.call = null;
        ending = videoJoined = false;
        spotlight = null;
        chatCount = chatRead = getChatMessages().size();
        known.clear();
        engine().reset();
        audioRoute = new AudioRouteManager(engine());
        videoLayout = new VideoLayout(AppResources.getAppContext());
        engine().setListener(videoLayout);
        for (Participant p : getParticipants()) {
            known.put(p.getParticipantId(), state((SessionRoster) p));
            showVideo((SessionRoster) p);
        }
        events = new BoardEventSubscriber(client, id);
        events.setMeetEventListener(this);
        events.setAudioConfListener(this);
        events.setRecordingListener(this);
        events.subscribeEvents();
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.setListener(this);
        binderInteractor.loadBinder(getMeetBinder(), null);
        if (call || audioAutoJoin) {
            joinAudio(false);
        }
        engine().load(null);
    }

    /** Invites into the running meet. */
    public void inviteToMeet(InviteesVO invitees, Object message, Object callback) {
        if (meetId != null) {
            new MeetInteractorImpl().inviteMembers(getMeetBinder(), message, invitees, null);
        }
    }

    /** Ends the meet for everyone (the host), or leaves it. */
    public void endMeet() {
        request(isHost() ? "END_MEET" : "LEAVE_MEET", meetId, null, null);
        finishMeet(false);
    }

    /** The meet is over for this user: the screen is told, and closes (release); without the screen, it ends here. */
    public void finishMeet(boolean passively) {
        if (meetId != null) {
            ending = passively;
            post(EVENT_ENDED, null);
            if (!uiVisible) {
                release();
            }
        }
    }

    public void release() {
        if (events != null) {
            events.cleanup();
            events = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (videoLayout != null) {
            videoLayout.setOwnerView(null);
            videoLayout = null;
        }
        engine().reset();
        meetId = null;
        screenShare = null;
        if (call != null) {
            call.state = CallState.ENDED;
        }
    }

    // ---------------------------------------------------------------- what the meet is

    public String getMeetId() {
        return meetId;
    }

    public String getSessionId() {
        return meetId;
    }

    /** The link others join the meet by: in the app's own scheme, which the app routes to HandleJoinMeetActivity. */
    public String getMeetLink() {
        return meetId == null ? null : getMeetLink(meetId);
    }

    public static String getMeetLink(String meetId) {
        return Uri.parse("moxo://").buildUpon().appendQueryParameter("action", "meet")
                .appendQueryParameter("meet_id", meetId).build().toString();
    }

    public String getMeetTopic() {
        return getMeetBinder().getName();
    }

    public MeetBinder getMeetBinder() {
        if (meetId == null) {
            return null;
        }
        MeetBinder meet = new MeetBinder();
        meet.setObjectId(meetId);
        return meet;
    }

    public MeetInfo getMeetInfo() {
        return meetId == null ? null : new MeetInfo(meetId);
    }

    public void fetchMeetInfo(MeetInfoCallback callback) {
        if (meetId == null) {
            callback.onError(404, "No meet");
        } else {
            callback.onMeetInfo(meetId, client.getOrgId(), null);
        }
    }

    /** The participants, one session each. */
    public List<MeetSdk.SessionInfo> getSessionInfoList() {
        List<MeetSdk.SessionInfo> sessions = new ArrayList<>();
        for (Participant p : getParticipants()) {
            MeetSdk.SessionInfo session = new MeetSdk.SessionInfo();
            session.sessionId = p.getParticipantId();
            session.sessionName = ((SessionRoster) p).getName();
            sessions.add(session);
        }
        return sessions;
    }

    /** Who is in the meet: SessionRoster entities of the binder's roster. */
    public List<Participant> getParticipants() {
        List<Participant> participants = new ArrayList<>();
        if (meetId != null) {
            for (String item : getMeetBinder().getChildIds("roster")) {
                participants.add(new SessionRoster(meetId, item));
            }
        }
        return participants;
    }

    public SessionRoster getMyRoster() {
        return getParticipant(client.getUserId());
    }

    public SessionRoster getMyParticipant() {
        return getMyRoster();
    }

    public SessionRoster getParticipant(String userId) {
        for (Participant p : getParticipants()) {
            if (p.getParticipantId().equals(userId)) {
                return (SessionRoster) p;
            }
        }
        return null;
    }

    /** The participant who hosts the meet, or null. */
    public SessionRoster getHost() {
        return getParticipant(rootProperty("host"));
    }

    /** The participant who presents, or null. */
    public SessionRoster getPresenter() {
        return getParticipant(rootProperty("presenter"));
    }

    private String rootProperty(String key) {
        return meetId == null ? null : client.getStore().getStringProperty(meetId, "", key);
    }

    @Override
    public boolean isHost() {
        return meetId != null && getMeetBinder().isHost();
    }

    public MeetProvider.Session getMeetSession() {
        return meetId == null ? null : this;
    }

    /** The session's state: what the user may do in it. */
    public MeetManager getSessionState() {
        return this;
    }

    /** The host sets or clears the spotlight for everyone. */
    public boolean canSpotlight() {
        return isHost();
    }

    public boolean isLocked() {
        return meetId != null && client.getStore().getBooleanProperty(meetId, "", "locked");
    }

    public int getRecordingStatus() {
        return meetId == null ? 0 : (int) client.getStore().getLongProperty(meetId, "", "recording");
    }

    public boolean isMyselfPresenter() {
        SessionRoster me = getMyRoster();
        return me != null && me.isPresenter();
    }

    public boolean isParticipantSharingAllowed() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_participant_sharing);
    }

    // ---------------------------------------------------------------- the screen's state

    public boolean isEndingPassively() {
        return ending;
    }

    public boolean isCallMode() {
        return callMode;
    }

    public boolean isReconnecting() {
        return !client.isConnected();
    }

    /** A call joins its audio itself: the audio options are not offered. */
    public boolean isAudioOptionsSuppressed() {
        return callMode;
    }

    /** A telephone number to dial in by: the meet has one when the server gave it. */
    public boolean isDialInAvailable() {
        return rootProperty("dial_in_number") != null;
    }

    public boolean isAutoStartScreenShare() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_auto_screen_share);
    }

    /** Someone shares the screen. */
    public boolean isSharingStarted() {
        return rootProperty("sharing") != null;
    }

    /** The user shares the screen. */
    public boolean isSharingInProgress() {
        return engine().isCapturingScreen();
    }

    public boolean isSharingPanelShown() {
        return isSharingStarted() && !isSharingInProgress();
    }

    /** The file shared in the meet (the item of its binder that its "sharing" names), or null. */
    public BinderFile getSharedFile() {
        String sharing = rootProperty("sharing");
        if (sharing == null || sharing.equals("screen")) {
            return null;
        }
        BinderFile file = new BinderFile();
        file.setBinderId(meetId);
        file.setId(sharing);
        return file;
    }

    /** Files shared in the meet: the one shared, if any. */
    public List<BinderFile> getSharedFiles() {
        BinderFile file = getSharedFile();
        return file == null ? Collections.<BinderFile>emptyList() : Collections.singletonList(file);
    }

    /**
     * Saves the meet's recordings (its binder's "resources", one at least while it records) into this binder, at its
     * top, as link files; the callback is told once the last is saved.
     */
    public void saveFiles(Binder3 binder, final ResultCallback<Void> callback) {
        final List<FeedResource> recordings = binderInteractor.getResources();
        ResultCallback<Void> saved = new ResultCallback<Void>() {
            private int count;

            @Override
            public void onCompleted(Void result) {
                if (++count == recordings.size()) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        };
        for (FeedResource recording : recordings) {
            binderInteractor.updateResource(recording, binder, null, saved);
        }
    }

    public void setMeetUiVisible(boolean visible) {
        uiVisible = visible;
    }

    public void onMeetUiCreated() {
        Log.d(TAG, "meet screen of {}", meetId);
    }

    /** The user's audio joins by itself in the next meets. */
    public void setAudioAutoJoin(boolean autoJoin) {
        audioAutoJoin = autoJoin;
    }

    public void setCallStartTime(long time) {
        callStartTime = time;
    }

    public void enableSavingFiles() {
        savingFiles = true;
    }

    /** The host is in: a meet set to record itself starts recording. */
    public void onHostJoined() {
        if (getMeetBinder().isAutoRecord() && getRecordingStatus() == 0) {
            setMeetState("recording", 1);
        }
    }

    // ---------------------------------------------------------------- audio

    public boolean isAudioInUse() {
        return engine().isAudioJoined();
    }

    public AudioRouteManager getAudioRouteManager() {
        return meetId == null ? null : audioRoute;
    }

    public void joinAudio(boolean speaker) {
        engine().joinAudio(speaker);
        setParticipant(null, "audio", true, "muted", false);
    }

    public void leaveAudio() {
        engine().leaveAudio();
        setParticipant(null, "audio", false);
    }

    public void setMuted(boolean muted) {
        engine().setMicMuted(muted);
        setParticipant(null, "muted", muted);
    }

    /** The host mutes a participant. */
    public void mute(String userId) {
        setParticipant(userId, "muted", true);
    }

    public void muteAll() {
        for (Participant p : getParticipants()) {
            SessionRoster r = (SessionRoster) p;
            if (!r.isMyself() && r.isVoipJoined() && !r.isVoipMuted()) {
                mute(r.getParticipantId());
            }
        }
    }

    // ---------------------------------------------------------------- video

    public boolean isVideoJoined() {
        return videoJoined;
    }

    public boolean isCameraOn() {
        return engine().isCameraOn();
    }

    public boolean isLocalVideoStarted() {
        return isCameraOn();
    }

    /** The engine opens the camera at once: the video is never on its way. */
    public boolean isLocalVideoStarting() {
        return false;
    }

    /** Starts the user's video from this camera; false when the device has no such camera. */
    public boolean startVideo(int cameraId) {
        if (!engine().openCamera(cameraId)) {
            return false;
        }
        setParticipant(null, "video", true, "video_width", MediaEngine.CAMERA_WIDTH,
                "video_height", MediaEngine.CAMERA_HEIGHT);
        post(EVENT_VIDEO, null);
        return true;
    }

    public void stopVideo() {
        engine().closeCamera();
        setParticipant(null, "video", false);
        post(EVENT_VIDEO, null);
    }

    public MediaEngine getVideoManager() {
        return engine();
    }

    /** The video tracks once the video joined, else null. */
    public MeetManager getVideoTrackManager() {
        return videoJoined ? this : null;
    }

    public Collection<Document> getVideoTracks() {
        return engine().getDocuments();
    }

    /** Shows this track to everyone (null: nobody), once the server took it. */
    public void setSpotlightTrack(Document track, final com.belrazo.meetsdk.ResultCallback<Void> callback) {
        Request req = stateRequest("spotlight", track == null ? "" : track.getParticipant().getParticipantId());
        send(req, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(new MeetError(errorCode, errorMessage));
            }
        });
    }

    public VideoLayout getVideoRosterLayout() {
        return videoLayout;
    }

    public void onRoomReady() {
        videoJoined = true;
        post(EVENT_VIDEO_JOINED, null);
    }

    public void onRoomError(MeetError error) {
        post(EVENT_ERROR, error);
    }

    // ---------------------------------------------------------------- sharing the screen

    /** Shares the screen (the capture the user allowed): the user becomes the presenter. */
    public void startScreenShare(Object projection) {
        engine().startScreenCapture(projection);
        screenShare = new ScreenShareView();
        share("screen");
    }

    /** Shares the file at path: it goes into the meet's binder as a chat's file does, then the meet shares it. */
    public void shareFile(String path, String name) {
        BinderObject binder = new BinderObject();
        binder.setBinderId(meetId);
        ChatContentCreatorImpl creator = new ChatContentCreatorImpl();
        creator.init(binder);
        creator.createFile(null, path, name, false, null, new ResultCallback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                share(file.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                toScreen.onError(errorCode, errorMessage);
            }
        });
    }

    /** The meet shares this ("screen", or a file's id): the user becomes the presenter. */
    private void share(String what) {
        Request req = stateRequest("sharing", what);
        req.addArgument("presenter", client.getUserId());
        send(req, null);
    }

    /** Stops what the user shares: the screen, or a file. */
    public void stopScreenShare() {
        engine().stopScreenCapture();
        send(stateRequest("sharing", ""), null);
    }

    /** What the shared screen shows, while someone shares. */
    public MeetViewHost getScreenShareSession() {
        if (isSharingStarted() && screenShare == null) {
            screenShare = new ScreenShareView();
        }
        return isSharingStarted() ? screenShare : null;
    }

    /** What the shared file shows, while a file is shared: its pages. */
    public MeetViewHost getFileShareSession() {
        BinderFile file = getSharedFile();
        return file == null ? null : new ScreenShareView(file);
    }

    public Bitmap getScreenSnapshot() {
        return engine().getScreenSnapshot();
    }

    // ---------------------------------------------------------------- host controls

    public void setLocked(boolean locked) {
        setMeetState("locked", locked);
    }

    public void setRecording(boolean recording) {
        setMeetState("recording", recording ? 1 : 0);
    }

    public void setHost(String userId) {
        setMeetState("host", userId);
    }

    public void setPresenter(String userId) {
        setMeetState("presenter", userId);
    }

    // ---------------------------------------------------------------- chat

    /** The meet's messages, in order: items of its binder listed under "feeds" with a text (not the meet's flow's). */
    public List<String> getChatMessages() {
        List<String> messages = new ArrayList<>();
        for (String id : meetId == null ? Collections.<String>emptyList() : getMeetBinder().getChildIds("feeds")) {
            if (client.getStore().getStringProperty(meetId, id, "text") != null) {
                messages.add(id);
            }
        }
        return messages;
    }

    public void sendChatMessage(String text) {
        new ItemManagerImpl().bind(meetId).create(meetId, null, ItemManagerImpl.props("list", "feeds", "parent", "",
                "type", 100, "text", text, "actor", client.getUserId()), ItemManagerImpl.done(toScreen));
    }

    public void markChatRead() {
        chatRead = chatCount;
        post(EVENT_CHAT, 0);
    }

    // ---------------------------------------------------------------- the server's changes

    /** The roster changed on the server: the video area and the engine follow each participant. */
    private void sync() {
        if (meetId == null) {
            return;
        }
        Map<String, String> was = new HashMap<>(known);
        known.clear();
        for (Participant p : getParticipants()) {
            SessionRoster r = (SessionRoster) p;
            String id = r.getParticipantId(), state = state(r), old = was.remove(id);
            known.put(id, state);
            if (old == null) {
                videoLayout.onParticipantJoined(r);
                if (call != null && !r.isMyself() && call.state != CallState.CONNECTED) {
                    call.state = CallState.CONNECTED;
                    post(EVENT_CALL_STATE, call.state);
                }
            } else if (!old.equals(state)) {
                videoLayout.updateParticipant(r);
                videoLayout.addParticipant(r);
            }
            showVideo(r);
            if (!r.isMyself() && r.isVoipJoined() && !r.isVoipMuted() && (old == null || old.charAt(0) != 'a')) {
                engine().setActiveSpeaker(id);
            }
            if (old == null || !old.equals(state)) {
                post(EVENT_ROSTER, r);
            }
        }
        for (String gone : was.keySet()) {
            SessionRoster r = new SessionRoster(meetId, "R" + gone);
            engine().setVideo(r, false, 0, 0);
            videoLayout.onParticipantUnjoined(r);
            post(EVENT_ROSTER, r);
        }
        SessionRoster me = getMyRoster();
        if (me != null && engine().isAudioJoined()) {
            engine().setMicMuted(me.isVoipMuted());
        }
        int messages = getChatMessages().size();
        if (messages != chatCount) {
            chatCount = messages;
            post(EVENT_CHAT, chatCount - chatRead);
        }
        String now = rootProperty("spotlight");
        if (!String.valueOf(now).equals(String.valueOf(spotlight))) {
            spotlight = now;
            engine().setSpotlight(now);
        }
    }

    /** Audio joined (a, first), video, mute (m), host (h) and presenter (p) of a participant, as one text. */
    private static String state(SessionRoster r) {
        return (r.isVoipJoined() ? "a" : "-") + (r.isVideoOn() ? "v" : "-") + r.getVideoWidth()
                + (r.isVoipMuted() ? "m" : "-") + (r.isHost() ? "h" : "-") + (r.isPresenter() ? "p" : "-");
    }

    private void showVideo(SessionRoster r) {
        engine().setVideo(r, r.isVideoOn(), r.getVideoWidth(), r.getVideoHeight());
    }

    @Override
    public void onBinderLoaded(boolean isRefresh) {
        sync();
    }

    @Override
    public void onBinderUpdated() {
        if (meetId != null && !getMeetBinder().isMeetInProgress()) {
            finishMeet(true);
        } else {
            sync();
        }
    }

    @Override
    public void onBinderDeleted() {
        finishMeet(true);
    }

    @Override
    public void onHostChanged() {
        post(EVENT_HOST, null);
    }

    @Override
    public void onPresenterChanged() {
        SessionRoster presenter = getPresenter();
        if (presenter == null || !presenter.isMyself()) {
            engine().stopScreenCapture();
        }
        post(EVENT_PRESENTER, presenter);
        post(EVENT_SHARING, null);
    }

    @Override
    public void onLockStatusChanged() {
        post(EVENT_LOCK, null);
    }

    @Override
    public void onMeetEnded() {
        finishMeet(true);
    }

    @Override
    public void onMeetExpired() {
        finishMeet(true);
    }

    @Override
    public void onTelephonyConfReady() {
    }

    @Override
    public void onElapsedTimeChanged(long elapsedMs) {
    }

    @Override
    public void onBoardStateNotReady() {
    }

    @Override
    public void onAudioConfStarted() {
        post(EVENT_AUDIO, null);
    }

    @Override
    public void onAudioConfUpdated() {
        post(EVENT_AUDIO, null);
    }

    @Override
    public void onAudioConfEnded() {
        post(EVENT_AUDIO, null);
    }

    /** The host muted someone: the user's own microphone follows the roster. */
    @Override
    public void onAudioMutedByHost() {
        sync();
        post(EVENT_AUDIO, null);
    }

    @Override
    public void onAudioUnmutedByHost() {
        sync();
        post(EVENT_AUDIO, null);
    }

    @Override
    public void onRecordingStatusChanged(int status) {
        post(EVENT_RECORDING, status);
    }

    /** A call: ringing the peer until the peer joins the meet. */
    private final class Call implements CallSession {
        CallState state = CallState.CONNECTING;

        @Override
        public CallState getCallState() {
            return state;
        }

        @Override
        public void hangup(ApiCallback<Void> callback) {
            endMeet();
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /** The call going on; null for a meet. */
    public CallSession getCall() {
        return call;
    }

    /** Tells the meet screen (MeetEventBus). */
    void post(int code, Object data) {
        MeetEventBus.StateEvent event = new MeetEventBus.StateEvent(code);
        event.state = data;
        if (data instanceof SessionRoster) {
            event.meetingBinder = (SessionRoster) data;
        }
        MeetEventBus.post(event);
    }

    // ---------------------------------------------------------------- requests

    private void setParticipant(String userId, Object... keysAndValues) {
        Request req = new Request("SET_PARTICIPANT");
        req.setObjectId(meetId);
        if (userId != null) {
            req.setItemId("R" + userId);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            req.addArgument((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        send(req, null);
    }

    private void setMeetState(String key, Object value) {
        send(stateRequest(key, value), null);
    }

    private Request stateRequest(String key, Object value) {
        Request req = new Request("SET_MEET_STATE");
        req.setObjectId(meetId);
        req.addArgument(key, value);
        return req;
    }

    private void request(String name, String objectId, String itemId, ResultCallback<Void> callback) {
        Request req = new Request(name);
        req.setObjectId(objectId);
        req.setItemId(itemId);
        send(req, callback);
    }

    /** A failed change is told to the screen (callback null) or to the callback. */
    private void send(Request req, final ResultCallback<Void> callback) {
        client.sendRequest(req, ItemManagerImpl.replyTo(callback != null ? callback : toScreen));
    }

    /** A failed request of the running meet's is told to the screen. */
    private final ResultCallback<Void> toScreen = new ResultCallback<Void>() {
        @Override
        public void onCompleted(Void result) {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (meetId != null) {
                post(EVENT_ERROR, new MeetError(errorCode, errorMessage));
            }
        }
    };
}
