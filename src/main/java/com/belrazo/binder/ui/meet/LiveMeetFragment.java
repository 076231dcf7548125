/*
 * Runs the live meet's screen on AbsMeetFragment, reading the meet from MeetManager's single
 * instance. onCreate attaches a LiveMeetPresenter before the base onCreate and registers on
 * MeetEventBus, and onDestroy undoes the registration. onViewCreated closes the activity when no
 * meet is running. Otherwise it fills the title, meet id, lock and recording state, then either
 * rings for a call not yet connected or goes to the connected layout. onEvent dispatches each
 * StateEvent by its code. The MeetScreen methods below map onto a few base class actions such as
 * showMessage, switchToPanel, toggleControls and onVideoStatusChanged.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.AnnotationItem;
import com.belrazo.binder.ui.meet.chat.ChatFragment;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetRecorder;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.Subscribe;

/**
 * The live meet's screen, in LiveMeetActivity: the running meet (MeetManager's) with LiveMeetPresenter. The meet's
 * events reach it through MeetEventBus ({@link #onEvent}).
 */
public class LiveMeetFragment extends AbsMeetFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created and attached before super.onCreate, so it already exists while
        // the base class's onCreate runs.
        meetPresenter = new LiveMeetPresenter();
        meetPresenter.attachView(this);
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate. onDestroy unregisters before super.onDestroy, so the
        // pair mirrors each other.
        MeetEventBus.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a running meet the activity closes, and none of the views below are filled.
        if (!MeetManager.isInMeeting()) {
            getActivity().finish();
            return;
        }
        MeetManager meet = MeetManager.getInstance();
        setMeetLink(meet.getMeetLink());
        setTitle(meet.getMeetTopic());
        ((TextView) view.findViewById(R.id.tv_call_id)).setText(BinderUtils.formatMeetId(meet.getMeetId()));
        onMeetLocked(meet.isLocked());
        setRecordingState(recordingState(meet.getRecordingStatus()));
        // A call that exists but is not yet CONNECTED gets the call layout, the peer's name and
        // ring-back. No call, or a connected one, goes straight to the meet layout.
        if (meet.getCall() != null && meet.getCall().getCallState() != CallState.CONNECTED) {
            // The peer is optional, and a missing "call_peer_user" argument gives a null name.
            UserImpl peer = getArguments().getParcelable("call_peer_user");
            showCallLayout();
            setCalleeName(peer == null ? null : peer.getName());
            startRingback();
        } else {
            onMeetConnected();
        }
    }

    /** The call rings until the peer joined: then the meet's controls replace the call's. */
    @Override
    protected void onCallConnected() {
        // Both checks must hold: the call layout is still shown and the call is now CONNECTED. Any
        // other call state leaves ring-back running.
        if (isCallLayoutAttached() && MeetManager.getInstance().getCall().getCallState() == CallState.CONNECTED) {
            stopRingback();
            onMeetConnected();
        }
    }

    @Override
    public void onDestroy() {
        MeetEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onMeetFinished() {
        // The meet's end closes the screen with RESULT_OK.
        finishWithResult(Activity.RESULT_OK, 0);
    }

    /**
     * Maps the recording status number. 1 and 3 give Started, 2 gives Paused, and any other value,
     * such as 0 or 4, gives None.
     */
    private static MeetRecorder.State recordingState(int status) {
        return status == 1 || status == 3 ? MeetRecorder.State.Started
                : status == 2 ? MeetRecorder.State.Paused : MeetRecorder.State.None;
    }

    /** The meet's events (MeetEventBus), each to the screen's part it changes. */
    @Subscribe
    @Override
    public void onEvent(Object event) {
        // Non-StateEvent objects are dropped, as are events that arrive while the fragment has no
        // activity or no view, so nothing runs on a detached screen.
        if (!(event instanceof MeetEventBus.StateEvent) || getActivity() == null || getView() == null) {
            return;
        }
        MeetEventBus.StateEvent e = (MeetEventBus.StateEvent) event;
        MeetManager meet = MeetManager.getInstance();
        switch (e.getCode()) {
            case MeetManager.EVENT_HOST:
                onHostChanged();
                break;
            case MeetManager.EVENT_PRESENTER:
                // For this code, meetingBinder is cast to SessionRoster. Elsewhere, state is cast
                // to an Integer for recording and chat, a MeetError for errors and a CallState for
                // call state.
                onPresenterChanged((SessionRoster) e.meetingBinder);
                break;
            case MeetManager.EVENT_LOCK:
                onMeetLocked(meet.isLocked());
                break;
            case MeetManager.EVENT_RECORDING:
                setRecordingState(recordingState((Integer) e.state));
                break;
            case MeetManager.EVENT_ENDED:
                onMeetEnded();
                break;
            case MeetManager.EVENT_VIDEO_JOINED:
                onVideoJoined();
                break;
            case MeetManager.EVENT_VIDEO:
                onVideoStatusChanged();
                break;
            case MeetManager.EVENT_ERROR:
                // An error goes to onMeetError and also shows its message as a toast.
                onMeetError((MeetError) e.state);
                showMessage(((MeetError) e.state).getMessage());
                break;
            case MeetManager.EVENT_SHARING:
                // Sharing is read from MeetManager, not from the event. A shared file wins over
                // screen sharing, and neither means sharing stopped.
                if (meet.getSharedFile() != null) {
                    onFileSharingStarted();
                } else if (meet.isSharingStarted()) {
                    onScreenSharingStarted();
                } else {
                    onSharingStopped();
                }
                break;
            case MeetManager.EVENT_CHAT:
                // The chat event's state is the unread count, shown with no label.
                showCount(null, (Integer) e.state);
                break;
            case MeetManager.EVENT_CALL_STATE:
                onCallStateChanged((CallState) e.state);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventPosted(Object event) {
        // Events posted from here go out on MeetEventBus.
        MeetEventBus.post(event);
    }

    // ---------------------------------------------------------------- the screen as MeetScreen

    /** The unread messages; with the chat open they are read at once. */
    @Override
    public void showCount(String label, int count) {
        // If setChatBadge throws BadgeException, markChatRead runs instead. Either way, an open
        // chat list is then refreshed.
        try {
            setChatBadge(count);
        } catch (MeetScreen.BadgeException e) {
            MeetManager.getInstance().markChatRead();
        }
        // Only a ChatFragment found in livechat_container is refreshed. Any other fragment, or
        // none, is left alone.
        Fragment chat = getRetainedChildFragmentManager().findFragmentById(R.id.livechat_container);
        if (chat instanceof ChatFragment) {
            ((ChatFragment) chat).refreshMessages();
        }
    }

    @Override
    public void setTitle(String title) {
        ((TextView) getView().findViewById(R.id.meet_info_time)).setText(title);
    }

    @Override
    public void setSubtitle(String title, String subtitle) {
        // A null subtitle shows the title alone; otherwise the text is title, " - ", subtitle.
        setTitle(subtitle == null ? title : title + " - " + subtitle);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String error) {
        showMessage(error);
    }

    @Override
    public void showMessageCode(int code, String message) {
        onContentError(code, message);
    }

    @Override
    public void showErrorCode(int code, String message) {
        // Every code and message gives the same Failed toast.
        showToastMessage(R.string.Failed);
    }

    @Override
    public void showWarning(int code, String message) {
        showMessage(message);
    }

    @Override
    public void showInfo(int code, String message) {
        // code must be a string resource id, since getString looks it up. The message follows
        // after a space.
        showMessage(getString(code) + " " + message);
    }

    @Override
    public void showRecordError(int code, String message) {
        // Recording errors pass through showErrorCode, so they too give only the Failed toast.
        showErrorCode(code, message);
    }

    @Override
    public void showErrorDialog(MeetError error) {
        onMeetError(error);
    }

    @Override
    public void showMeetError(MeetError error) {
        onMeetError(error);
    }

    @Override
    public void showError() {
        showToastMessage(R.string.Failed);
    }

    @Override
    public void showChat() {
        // The chat opens by clicking its own button, so the usual opening path runs. When the
        // holder is already visible nothing happens.
        if (getView() != null && getView().findViewById(R.id.livechat_holder).getVisibility() != View.VISIBLE) {
            getView().findViewById(R.id.btn_livechat).performClick();
        }
    }

    @Override
    public void hideChat() {
        onChatCloseClick(null);
    }

    @Override
    public void showRoster() {
        // Panel numbers used here: showRoster 3, showPanel 2, hidePanel 1. setPage passes its
        // number through unchanged.
        switchToPanel(3);
    }

    @Override
    public void showPanel() {
        switchToPanel(2);
    }

    @Override
    public void hidePanel() {
        switchToPanel(1);
    }

    @Override
    public void showFooter() {
        // toggleControls flips visibility, so each check stops showFooter and hideFooter from
        // flipping the controls when they are already as wanted.
        if (!isControlsVisible()) {
            toggleControls();
        }
    }

    @Override
    public void hideFooter() {
        if (isControlsVisible()) {
            toggleControls();
        }
    }

    @Override
    public void showMenu() {
        // showMenu, hideMenu, hideToolbar and enableControls all reuse the footer methods.
        showFooter();
    }

    @Override
    public void hideMenu() {
        hideFooter();
    }

    @Override
    public void hideToolbar() {
        hideFooter();
    }

    @Override
    public void enableControls() {
        showFooter();
    }

    @Override
    public void setControlsState(boolean audio, boolean video, boolean share) {
        setAudioEnabled(audio);
        setVideoEnabled(video);
        setShareEnabled(share);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        audioButton.setEnabled(enabled);
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        videoButton.setEnabled(enabled);
    }

    @Override
    public void setChatEnabled(boolean enabled) {
        setChatButtonEnabled(enabled);
    }

    @Override
    public void setRecordingEnabled(boolean enabled) {
        if (!enabled) {
            setRecordingState(MeetRecorder.State.None);
        }
    }

    @Override
    public void showRecording() {
        setRecordingState(MeetRecorder.State.Started);
    }

    @Override
    public void setAudioMuted(boolean muted) {
        // The button state is read from the user's own roster entry in MeetManager.
        setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
    }

    @Override
    public void updateMediaState(boolean audio, boolean video) {
        // audio is inverted into muted, and video is redrawn through onVideoStatusChanged.
        setAudioMuted(!audio);
        onVideoStatusChanged();
    }

    @Override
    public void setCameraState(boolean on) {
        onVideoStatusChanged();
    }

    @Override
    public void hideCamera() {
        onVideoStatusChanged();
    }

    @Override
    public void showHost(ParticipantEntity host) {
        // A null host passes a null name on to setHostName, which calls onHostChanged either way.
        setHostName(host == null ? null : host.getName());
    }

    @Override
    public void setHostName(String name) {
        onHostChanged();
    }

    @Override
    public void hideHost() {
        onHostChanged();
    }

    @Override
    public void showParticipantInfo(ParticipantEntity participant) {
        showMessage(participant.getName());
    }

    @Override
    public void showDetail() {
        // Meet details open by clicking the meet id text, the same path as a user's tap.
        getView().findViewById(R.id.tv_call_id).performClick();
    }

    @Override
    public void showBinder(MeetBinder binder, BinderEntity entity) {
        setTitle(binder.getName());
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoadingIndicator();
        } else {
            hideLoadingIndicator();
        }
    }

    @Override
    public void hideLoading() {
        hideLoadingIndicator();
    }

    @Override
    public void setProgress(int progress) {
        // Loading shows for any progress below 100 and hides at 100 or above. For example, 99
        // shows it and 100 hides it.
        setLoading(progress < 100);
    }

    @Override
    public void setPage(int page) {
        switchToPanel(page);
    }

    @Override
    public void refreshState() {
        // refreshState and clearState both redraw from the current lock state.
        onMeetStateChanged(isMeetLocked());
    }

    @Override
    public void clearState() {
        refreshState();
    }

    @Override
    public void resetLayout() {
        refreshSharingPanel();
    }

    @Override
    public void resetBadge() {
        // Resetting the badge is showCount with 0, which also refreshes an open chat.
        showCount(null, 0);
    }

    @Override
    public void resetCallState() {
        stopRingback();
    }

    @Override
    public void onMeetJoined() {
        // Joining maps to onMeetConnected, and leaving or dismissing maps to onMeetEnded.
        onMeetConnected();
    }

    @Override
    public void onMeetLeft() {
        onMeetEnded();
    }

    @Override
    public void dismiss() {
        onMeetEnded();
    }

    @Override
    public void dismissDialog() {
        hideContextMenu();
    }

    @Override
    public void hideKeyboard() {
        onChatCloseClick(null);
    }

    @Override
    public void setLocalVideoRect(boolean visible, RectF rect) {
        // The local video is redrawn by onVideoStatusChanged, whatever rect and visibility are
        // passed.
        onVideoStatusChanged();
    }

    @Override
    public void showAnnotation(RectF rect, AnnotationItem annotation, boolean animated) {
        hideContextMenu();
    }
}
