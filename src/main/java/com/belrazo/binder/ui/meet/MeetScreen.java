/*
 * Declares what a live meet view must do for its presenter, as the view side of the MeetControl
 * pairing and as a ViewCallback. The methods are commands: show or hide parts of the screen, set
 * titles, flags and media state, and report errors, events and meet lifecycle changes. Errors
 * arrive either as a code with a message or as a MeetError. The one checked failure declared here
 * is BadgeException, thrown by setChatBadge.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.common.mvp.BaseView;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationItem;
import com.belrazo.binder.ui.util.callback.ViewCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetRecorder;
import com.belrazo.sdk2.meet.model.CallState;

public interface MeetScreen extends BaseView, ViewCallback {

    /**
     * Declared only by setChatBadge, so any caller setting the chat badge must catch it or declare
     * it.
     */
    public static class BadgeException extends Exception {
        public BadgeException(String message) {
            super(message);
        }
    }

    void clearState();

    void dismiss();

    void dismissDialog();

    void enableControls();

    void hideCamera();

    void hideChat();

    void hideFooter();

    void hideHost();

    void hideKeyboard();

    void hideLoading();

    void hideMenu();

    void hidePanel();

    void hideToolbar();

    /**
     * CallState comes from the sdk2 meet model, while MeetError and MeetRecorder come from
     * meetsdk.
     */
    void onCallStateChanged(CallState callState);

    void onEvent(Object event);

    void onEventPosted(Object event);

    void onMeetJoined();

    void onMeetLeft();

    void refreshState();

    void resetBadge();

    void resetCallState();

    void resetLayout();

    void setAudioEnabled(boolean enabled);

    void setAudioMuted(boolean muted);

    void setCameraState(boolean on);

    void setChatBadge(int count) throws BadgeException;

    void setChatEnabled(boolean enabled);

    void setControlsState(boolean first, boolean second, boolean third);

    void setHostName(String name);

    void setLoading(boolean loading);

    void setLocalVideoRect(boolean visible, RectF rectF);

    void setOrgId(String orgId);

    void setPage(int page);

    void setProgress(int progress);

    void setRecordingEnabled(boolean enabled);

    /**
     * Takes the recorder's state type, whereas setRecordingEnabled only takes a flag and
     * showRecording takes nothing.
     */
    void setRecordingState(MeetRecorder.State playbackState);

    void setSubtitle(String title, String subtitle);

    void setTitle(String title);

    void setVideoEnabled(boolean enabled);

    void showAnnotation(RectF rectF, AnnotationItem annotation, boolean animated);

    void showBinder(MeetBinder binder, BinderEntity binderEntity);

    void showChat();

    void showCount(String label, int count);

    void showDetail();

    void showError();

    /**
     * Code-and-message errors also go to showMessageCode, showInfo, showWarning and
     * showRecordError; errors given as a MeetError go to showErrorDialog and showMeetError.
     */
    void showErrorCode(int code, String message);

    void showErrorDialog(MeetError meetError);

    void showFooter();

    void showHost(ParticipantEntity host);

    void showInfo(int code, String message);

    void showMenu();

    void showMeetError(MeetError meetError);

    void showMessage(String message);

    void showMessageCode(int code, String message);

    void showParticipantInfo(ParticipantEntity participant);

    void showPanel();

    void showProgress();

    void showRecordError(int code, String message);

    void showRecording();

    void showRoster();

    void showWarning(int code, String message);

    void updateMediaState(boolean first, boolean second);

    // What the meet's presenter tells the screen besides.

    void onMeetConnected();

    void onMeetEnded();

    void onSessionEnded();

    void onSessionError(MeetError error);

    void onMeetError(MeetError error);

    void onMeetLocked(boolean isLocked);

    void onMeetStateChanged(boolean isLocked);

    void onHostChanged();

    /**
     * Receives a SessionRoster, the type MeetControl.getMyRoster also returns.
     */
    void onPresenterChanged(SessionRoster presenter);

    void onScreenSharingStarted();

    void onFileSharingStarted();

    void setShareEnabled(boolean isShareEnabled);

    void setMeetLink(String meetLink);

    void promptSavingFiles();

    /**
     * Takes the UserBinder and a BinderFolder; the error counterpart below takes no arguments.
     */
    void showMeetFilesSaved(UserBinder binder, BinderFolder parentFolder);

    void showMeetFilesSaveError();

    void showPeerUnavailable(String name, int status);

    void hidePeerUnavailable();

    void setCalleeName(String name);

    void setCalleeAvatar(String avatarPath, String avatarStub);

    /**
     * Takes a resource id rather than text, unlike showMessage.
     */
    void showToastMessage(int resId);

    void updateHostControls(boolean isHost);

    void onRecordingRequested();
}
