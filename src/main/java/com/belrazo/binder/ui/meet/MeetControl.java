/*
 * Declares the presenter contract for the live meet screen. Through MvpPresenter it is paired with
 * MeetScreen as its view, and callers drive the meet, audio, video, recording, sharing, chat and
 * roster through these methods. No behaviour is defined here. State is read through boolean
 * queries that take no arguments. A few actions take a MeetCallback<Void>, which reports
 * completion without carrying a value.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.core.mvp.MvpPresenter;
import com.belrazo.binder.framework.share.ShareContent;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.ShareItem;
import com.belrazo.binder.model.entity.ShareTarget;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.provider.MeetProvider;
import com.belrazo.meetsdk.recording.RecordingInfo;

import java.util.List;

public interface MeetControl<T> extends MvpPresenter<MeetScreen, Void> {
    void endMeet();

    void finish();

    ParticipantEntity getHostParticipant();

    MeetProvider.Session getMeetSession();

    /**
     * The is-methods are plain boolean queries, so the screen can read state without waiting on a
     * callback.
     */
    boolean isAudioMuted();

    boolean isCameraOn();

    boolean isConnected();

    boolean isHost();

    boolean isLocked();

    boolean isMeetingStarted();

    boolean isMicOn();

    boolean isRecordingEnabled();

    boolean isSharing();

    boolean isVideoMuted();

    void leaveMeet();

    void leaveSession();

    void postEvent(Object event);

    void reconnect();

    void setLayout(int layout);

    void setMeetingPassword(String password);

    void setMeetingTitle(String title);

    void setMicEnabled(boolean enabled);

    void setRecording(boolean recording);

    void uploadImage(CreateFileInfo.ImageCreateInfo imageCreateInfo, String name);

    void uploadVideo(CreateFileInfo.VideoCreateInfo videoCreateInfo);

    void shareWithAgent(Agent agent, Folder folder);

    void hangUp();

    void toggleMic();

    void toggleCamera();

    void refresh();

    void showRoster();

    /**
     * startMeet and stopMeet report through MeetCallback<Void>, so success carries no value.
     */
    void startMeet(MeetCallback<Void> callback);

    void startRecording();

    /**
     * Has an overload further down that takes the capture object the user allowed; this form takes
     * nothing.
     */
    void startScreenShare();

    void stopMeet(MeetCallback<Void> callback);

    void stopScreenShare();

    void sendChat(String first, String second);

    void inviteByEmail(String first, String second);

    void toggleChat();

    MeetBinder getBinder();

    void sendMessage(String message);

    /**
     * Takes a name with the files, whereas shareBinderFiles below takes a binder id instead.
     */
    void shareFiles(String name, List<BinderFile> list);

    // What the meet screen asks besides: audio, video, lock, recording, sharing and the user's own roster.

    void muteSelf();

    void unmuteSelf();

    void muteAll();

    boolean isAudioEnabled();

    boolean isVideoEnabled();

    UserBinder getUserBinder();

    void joinAudio(boolean speakerOn);

    void leaveAudio();

    boolean isAudioJoined();

    void notifySharingChanged();

    void startVideo(int cameraId);

    void stopVideo();

    void lockMeet();

    void unlockMeet();

    boolean isRecording();

    boolean isSharingDocument();

    boolean isSharingScreen();

    boolean isMultiShareAllowed();

    void onChatOpened();

    /**
     * Returns a SessionRoster, the same type onPresenterChanged hands to the screen.
     */
    SessionRoster getMyRoster();

    /**
     * Richer than the plain isRecording and isRecordingEnabled flags, since it returns a
     * RecordingInfo.Status.
     */
    RecordingInfo.Status getRecordingStatus();

    void startWhiteboard(String name);

    boolean isMeetOwner();

    boolean isMeetLocked();

    /** The capture the user allowed (a MediaProjection). */
    void startScreenShare(Object projection);

    void onViewResumed();

    void stopRecording();

    /**
     * The flag-driven form; stopDocumentSharing and stopScreenSharing below take a
     * MeetCallback<Void> instead.
     */
    void stopSharing(boolean isScreen);

    /**
     * The share entry points here differ by source: a local path, a URL, a web file, a page, a
     * share item, binder files or a binder item with a target.
     */
    void shareFile(String path, String name);

    void shareUrl(String url);

    void shareWebFile(String url, String name);

    void sharePage(ShareContent.Page page);

    void shareItem(ShareContent.Item item, String name);

    void shareBinderFiles(String binderId, List<BinderFile> files);

    void shareBinderItem(ShareItem item, ShareTarget target);

    void stopDocumentSharing(MeetCallback<Void> callback);

    void stopScreenSharing(MeetCallback<Void> callback);
}
