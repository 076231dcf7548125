/*
 * Maps the meet screen's controls onto the single running meet that MeetManager holds. Each action
 * is forwarded to the manager and each query reads the manager's state, so the presenter keeps no
 * state of its own. Updates to the screen go through view and are skipped when no view is
 * attached. Ending, leaving, finishing and hanging up all lead to one manager call. Only screen
 * capture and local files can be shared; every other share or upload shows message code 2050
 * instead.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.core.base.BasePresenterImpl;
import com.belrazo.binder.core.media.CreateFileInfo;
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
import com.belrazo.binder.ui.files.FileSendListener;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.provider.MeetProvider;
import com.belrazo.meetsdk.recording.RecordingInfo;

import java.util.List;

/**
 * The meet screen's presenter: the user's actions on the running meet go to MeetManager, and the screen's questions
 * are answered from it. The meet shares screens and files picked: another share (a link, page, binder's item or
 * whiteboard) offered is refused as not supported.
 */
public class LiveMeetPresenter extends BasePresenterImpl<MeetScreen, Void> implements MeetControl<Void>, FileSendListener {
    /**
     * All meet state lives in the one MeetManager instance, so the presenter always shows whatever
     * meet the manager holds at the moment of the call.
     */
    private static MeetManager meet() {
        return MeetManager.getInstance();
    }

    /**
     * Nothing needs setting up: the parameter type is Void, and all state is read from MeetManager
     * when it is needed.
     */
    @Override
    public void initialize(Void param) {
    }

    // ---------------------------------------------------------------- the meet

    @Override
    public void endMeet() {
        // MeetManager sends END_MEET when the user hosts and LEAVE_MEET otherwise, then finishes
        // the meet locally. For a participant this only leaves, and the ending methods below all
        // follow the same choice.
        meet().endMeet();
    }

    @Override
    public void finish() {
        endMeet();
    }

    @Override
    public void leaveMeet() {
        endMeet();
    }

    @Override
    public void leaveSession() {
        endMeet();
    }

    @Override
    public void hangUp() {
        endMeet();
    }

    @Override
    public void startMeet(MeetCallback<Void> callback) {
        // A meet id exists only between a successful JOIN_MEET and release. So this only checks
        // and does not start anything: it reports success if a meet is already running and 404
        // otherwise.
        if (meet().getMeetId() != null) {
            callback.onCompleted(null);
        } else {
            callback.onFailed(new MeetError(404, "No meet"));
        }
    }

    @Override
    public void stopMeet(MeetCallback<Void> callback) {
        endMeet();
        // Completion is reported at once, without waiting for the server's reply. A failed
        // END_MEET or LEAVE_MEET reaches the screen as an error event, not through this callback.
        callback.onCompleted(null);
    }

    @Override
    public void reconnect() {
        // Asks the shared SDK client to connect again. isConnected below reads that same client's
        // state through MeetManager.isReconnecting.
        com.belrazo.binder.core.BinderClient.getSdk().connect();
    }

    @Override
    public boolean isConnected() {
        return !meet().isReconnecting();
    }

    @Override
    public boolean isMeetingStarted() {
        return MeetManager.isInMeeting();
    }

    @Override
    public MeetProvider.Session getMeetSession() {
        return meet().getMeetSession();
    }

    @Override
    public MeetBinder getBinder() {
        // Each call builds a new MeetBinder on the meet id, or returns null when no meet is
        // running. getUserBinder hands back the same kind of object.
        return meet().getMeetBinder();
    }

    @Override
    public UserBinder getUserBinder() {
        return meet().getMeetBinder();
    }

    @Override
    public boolean isHost() {
        return meet().isHost();
    }

    @Override
    public boolean isMeetOwner() {
        return meet().isHost();
    }

    @Override
    public ParticipantEntity getHostParticipant() {
        return meet().getHost();
    }

    @Override
    public SessionRoster getMyRoster() {
        return meet().getMyRoster();
    }

    @Override
    public void onViewResumed() {
        // The roster entry is null when no meet is running or the user is not in the roster yet;
        // in that case the mute indicator is left as it is.
        if (view != null && meet().getMyRoster() != null) {
            view.setAudioMuted(meet().getMyRoster().isVoipMuted());
        }
    }

    @Override
    public void refresh() {
        onViewResumed();
    }

    @Override
    public void postEvent(Object event) {
        MeetEventBus.post(event);
    }

    @Override
    public void setMeetingTitle(String title) {
        if (view != null) {
            view.setTitle(title);
        }
    }

    /** A meet here has no password. */
    @Override
    public void setMeetingPassword(String password) {
    }

    @Override
    public void setLayout(int layout) {
        if (view != null) {
            view.setPage(layout);
        }
    }

    @Override
    public void showRoster() {
        if (view != null) {
            view.showRoster();
        }
    }

    // ---------------------------------------------------------------- audio

    @Override
    public boolean isAudioEnabled() {
        return true;
    }

    @Override
    public boolean isAudioJoined() {
        return meet().isAudioInUse();
    }

    @Override
    public void joinAudio(boolean speakerOn) {
        meet().joinAudio(speakerOn);
    }

    @Override
    public void leaveAudio() {
        meet().leaveAudio();
    }

    @Override
    public void muteSelf() {
        meet().setMuted(true);
    }

    @Override
    public void unmuteSelf() {
        meet().setMuted(false);
    }

    @Override
    public void muteAll() {
        meet().muteAll();
    }

    @Override
    public boolean isAudioMuted() {
        SessionRoster me = getMyRoster();
        // A missing roster entry counts as muted, so isMicOn is false when there is no meet.
        return me == null || me.isVoipMuted();
    }

    @Override
    public boolean isMicOn() {
        return isAudioJoined() && !isAudioMuted();
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        meet().setMuted(!enabled);
    }

    @Override
    public void toggleMic() {
        // Example: with audio joined and unmuted, isMicOn is true, so this mutes. With audio not
        // joined, isMicOn is false, so this sends muted=false without joining audio.
        setMicEnabled(!isMicOn());
    }

    // ---------------------------------------------------------------- video

    @Override
    public boolean isVideoEnabled() {
        return true;
    }

    @Override
    public boolean isCameraOn() {
        return meet().isCameraOn();
    }

    @Override
    public boolean isVideoMuted() {
        return !isCameraOn();
    }

    /** A camera the device does not have is told to the screen. */
    @Override
    public void startVideo(int cameraId) {
        // MeetManager.startVideo returns false only when the engine cannot open that camera. In
        // that case nothing is sent to the server, and the screen gets code 404.
        if (!meet().startVideo(cameraId) && view != null) {
            view.showErrorCode(404, null);
        }
    }

    @Override
    public void stopVideo() {
        meet().stopVideo();
    }

    @Override
    public void toggleCamera() {
        if (isCameraOn()) {
            stopVideo();
        } else {
            // Turning the camera on always uses the front camera.
            startVideo(com.belrazo.mxvideo.util.MXCamerasUtil.getFrontCameraId());
        }
    }

    // ---------------------------------------------------------------- host controls

    @Override
    public boolean isLocked() {
        return meet().isLocked();
    }

    @Override
    public boolean isMeetLocked() {
        return meet().isLocked();
    }

    @Override
    public void lockMeet() {
        meet().setLocked(true);
    }

    @Override
    public void unlockMeet() {
        meet().setLocked(false);
    }

    @Override
    public boolean isRecordingEnabled() {
        return !getBinder().isRecordingDisabled();
    }

    @Override
    public boolean isRecording() {
        int status = meet().getRecordingStatus();
        // Status 1 is what setRecording(true) writes, and 0 is what setRecording(false) writes or
        // what no meet gives. Status 3 also counts as recording.
        return status == 1 || status == 3;
    }

    @Override
    public RecordingInfo.Status getRecordingStatus() {
        return RecordingInfo.Status.fromValue(meet().getRecordingStatus());
    }

    @Override
    public void startRecording() {
        meet().setRecording(true);
    }

    @Override
    public void stopRecording() {
        meet().setRecording(false);
    }

    @Override
    public void setRecording(boolean recording) {
        meet().setRecording(recording);
    }

    // ---------------------------------------------------------------- sharing

    @Override
    public boolean isSharing() {
        return meet().isSharingStarted();
    }

    @Override
    public boolean isSharingScreen() {
        return meet().isSharingInProgress();
    }

    @Override
    public boolean isSharingDocument() {
        return meet().getSharedFile() != null;
    }

    /**
     * True only while a file, not the screen, is shared (the meet's sharing property names an item
     * other than screen) and the user's roster entry is the presenter.
     */
    @Override
    public boolean isMultiShareAllowed() {
        return isSharingDocument() && meet().isMyselfPresenter(); // the sharer's Add shares another file
    }

    @Override
    public void startScreenShare() {
        startScreenShare(null);
    }

    @Override
    public void startScreenShare(Object projection) {
        meet().startScreenShare(projection);
    }

    @Override
    public void stopScreenShare() {
        meet().stopScreenShare();
    }

    @Override
    public void stopSharing(boolean isScreen) {
        // isScreen is ignored: the request clears the meet's sharing property whatever it names,
        // so it ends a file share as well as screen capture.
        meet().stopScreenShare();
    }

    @Override
    public void stopScreenSharing(MeetCallback<Void> callback) {
        meet().stopScreenShare();
        // As in stopMeet, the callback completes at once, and a server failure goes to the screen
        // instead.
        callback.onCompleted(null);
    }

    @Override
    public void stopDocumentSharing(MeetCallback<Void> callback) {
        // A document share is cleared by the same request as a screen share.
        stopScreenSharing(callback);
    }

    /** The server's recording follows what is shared by itself. */
    @Override
    public void notifySharingChanged() {
    }

    /**
     * Used by every share and upload that this meet does not support. With no view attached, the
     * refusal is silent.
     */
    private void notSupported() {
        if (view != null) {
            view.showMessageCode(2050, null);
        }
    }

    @Override
    public void shareFile(String path, String name) {
        // The file is first uploaded into the meet's binder and then named as the shared item. An
        // upload failure reaches the screen as an error event.
        meet().shareFile(path, name);
    }

    @Override
    public void shareUrl(String url) {
        notSupported();
    }

    @Override
    public void shareWebFile(String url, String name) {
        notSupported();
    }

    @Override
    public void sharePage(ShareContent.Page page) {
        notSupported();
    }

    @Override
    public void shareItem(ShareContent.Item item, String name) {
        notSupported();
    }

    @Override
    public void shareBinderFiles(String binderId, List<BinderFile> files) {
        notSupported();
    }

    @Override
    public void shareBinderItem(ShareItem item, ShareTarget target) {
        notSupported();
    }

    @Override
    public void shareFiles(String name, List<BinderFile> list) {
        notSupported();
    }

    @Override
    public void shareWithAgent(Agent agent, Folder folder) {
        notSupported();
    }

    @Override
    public void startWhiteboard(String name) {
        notSupported();
    }

    @Override
    public void uploadImage(CreateFileInfo.ImageCreateInfo imageCreateInfo, String name) {
        notSupported();
    }

    @Override
    public void uploadVideo(CreateFileInfo.VideoCreateInfo videoCreateInfo) {
        notSupported();
    }

    // ---------------------------------------------------------------- chat and invitations

    @Override
    public void onChatOpened() {
        // Sets the read count to the current message count, so the unread count posted with chat
        // events drops to zero.
        meet().markChatRead();
    }

    @Override
    public void toggleChat() {
        if (view != null) {
            view.showChat();
        }
    }

    @Override
    public void sendMessage(String message) {
        meet().sendChatMessage(message);
    }

    @Override
    public void sendChat(String first, String second) {
        // Example: ("Ann", "hi") sends "Ann: hi"; with second null, only "Ann" is sent.
        sendMessage(second == null ? first : first + ": " + second);
    }

    @Override
    public void inviteByEmail(String first, String second) {
        com.belrazo.binder.model.vo.InviteesVO invitees = new com.belrazo.binder.model.vo.InviteesVO();
        // first is the single email address invited, and second is passed on as the invitation's
        // message.
        invitees.setEmails(java.util.Arrays.asList(first));
        meet().inviteToMeet(invitees, second, null);
        if (view != null) {
            // The confirmation names the address and is shown without waiting for the server.
            view.showInfo(R.string.Invite, first);
        }
    }
}
