/*
 * Runs the live meeting screen as a retained fragment that implements MeetScreen and several
 * child-fragment listener interfaces. It turns presenter callbacks into changes on a four-child
 * ViewFlipper: children 0 and 1 hold the meet controls, 2 the sharing panel and 3 the video panel.
 * It also drives the sliding header and footer bars, popups and dialogs. User taps are passed to
 * the MeetControl held in meetPresenter, to the MeetManager singleton, or to listeners supplied
 * through sessionController, which take over the built-in behaviour wherever they are set. Child
 * fragments are first looked up in the retained child FragmentManager and created only when
 * missing, so a recreated view reuses them, and their listeners are set again in onViewCreated.
 * Ending runs through quitMeet, which the meetEnded flag limits to one pass; a recording may first
 * be saved to a picked binder, and the matching broadcast waits in PendingMeetSave until
 * onDestroy.
 */
package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.config.SdkCallbacks;
import com.belrazo.binder.data.format.NameFormatter;
import com.belrazo.binder.data.interactor.MeetInfoCallback;
import com.belrazo.binder.framework.binder.list.BinderListInteractor;
import com.belrazo.binder.core.binders.select.SelectBinderFragment;
import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.core.mvp.MvpPresenter;
import com.belrazo.binder.framework.pager.document.DocPageHolder;
import com.belrazo.binder.framework.pager.image.ImagePageHolder;
import com.belrazo.binder.service.sender.FileSender;
import com.belrazo.binder.framework.share.ShareContent;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.ShareItem;
import com.belrazo.binder.model.entity.ShareTarget;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationType;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.app.AppBroadcasts;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.common.MXAlertDialogBuilder;
import com.belrazo.binder.ui.common.MXDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.FileSendListener;
import com.belrazo.binder.ui.meet.AbsSharingFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.MeetControl;
import com.belrazo.binder.ui.meet.MeetDetailFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.binder.ui.meet.PauseFragment;
import com.belrazo.binder.ui.meet.ScreenShareService;
import com.belrazo.binder.ui.meet.ShareHelper;
import com.belrazo.binder.ui.meet.SharingFragment;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.chat.ChatFragment;
import com.belrazo.binder.ui.meet.dialin.DialInFragment;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.meet.participant.ParticipantFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantsFragment;
import com.belrazo.binder.ui.meet.roster.VideoWindowMode;
import com.belrazo.binder.ui.meet.roster.view.VideoLayout;
import com.belrazo.binder.ui.pageview.annotation.bubble.AudioBubbleFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TextBubbleFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.GalleryUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.SlideAnimator;
import com.belrazo.binder.ui.util.SmsUtils;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.binder.ui.vo.InviteeVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.core.audio.AudioRouteManager;
import com.belrazo.meetsdk.CameraInfo;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetRecorder;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.recording.RecordingInfo;
import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.mepsdk.presence.PresenceUtils;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import state.InstanceStateHelper;
import lib.ui.actionsheet.ActionSheet;
import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Abstract base for the meet screen. Subclasses must supply onMeetFinished, which quitMeet calls
 * after MeetManager is released. They may override onCallConnected and the empty MeetScreen
 * callbacks near the end of the class.
 */
public abstract class AbsMeetFragment extends MvpFragment
        implements MeetScreen, ShareHelper.Listener, LiveMeetFragmentContainer.Listener, VideoFragment.Listener,
        ChatFragment.Listener, KeypadView.OnKeypadListener, View.OnClickListener, ParticipantFragment.Listener,
        AbsSharingFragment.Listener {
    /**
     * Message code that uiHandler answers by calling finishMeetActivity. finishWithResult posts it
     * with a delay when a positive delay is given.
     */
    protected static final int MSG_FINISH = 2;
    /**
     * Request codes whose results come back through onActivityResult. REQ_SELECT_FOLDER carries
     * the binder picked for saving meet files. REQ_IMAGE_PICK, REQ_SIGNATURE and REQ_BUBBLE feed
     * annotations into the sharing fragment.
     */
    protected static final int REQ_IMAGE_PICK = 201;
    protected static final int REQ_SIGNATURE = 202;
    protected static final int REQ_BUBBLE = 203;
    protected static final int REQ_SELECT_FOLDER = 1000;
    private static final String TAG = AbsMeetFragment.class.getSimpleName();
    /**
     * Codes that uiHandler switches on. onCallStateChanged posts CALL_STATE_CHANGE with the
     * CallState as the message object.
     */
    private static final int CALL_STATE_CHANGE = 1002;
    private static final int MSG_DIAL_IN_AVAILABLE = 1004;
    /**
     * The result for this code is only logged, and only on Android M and later, where overlay
     * permission can be queried.
     */
    private static final int REQ_OVERLAY_PERMISSION = 109;
    /**
     * Extra key for the folder value object that notifyMeetFilesSaved attaches to the files-saved
     * broadcast.
     */
    private static final String KEY_BINDER_FOLDER_VO = "BinderFolderVO";
    /**
     * Result code for the MediaProjection consent screen started by startScreenCapture.
     */
    private static final int REQ_REQUEST_SCREEN_SHARE = 8210;
    /**
     * Tag given to every action sheet shown here, so onViewCreated can find and dismiss a sheet
     * left over from an earlier view.
     */
    private static final String ACTION_SHEET_TAG = "action_sheet";

    /**
     * Permission request codes passed to mPermissionHelper. The callbacks in this class act only
     * in onGranted, so a denied permission does nothing further.
     */
    private static final int REQ_PERMISSIONS_GET_IMAGE = 20151;

    private static final int REQ_PERMISSIONS_CALL_GROUP = 20190;
    private static final int REQ_PERMISSIONS_SWITCH_CAMERA = 20210;
    private static final int REQ_PERMISSIONS_SAVE_SNAPSHOT = 20220;

    /**
     * These context-menu views are filled in lazily the first time showSelectContextMenu inflates
     * its layout.
     */
    private View editSplitView;
    protected ShareHelper shareHelper;
    /**
     * Whether the header and footer bars are meant to be shown. setControlsVisible writes it and
     * the toggles flip it. toggleControlsVisibility reads the header's real visibility instead, so
     * the two can disagree while a slide animation is running.
     */
    private boolean controlsVisible;
    /**
     * Held so quitMeet can dismiss these dialogs if they are still showing when the meet ends.
     */
    private AlertDialog moreDialog;
    private AlertDialog audioOptionDialog;
    /**
     * True while the chat panel is open. While it is set, setChatBadge rejects positive unread
     * counts.
     */
    private boolean chatVisible;
    /**
     * Popup for the selected-annotation context menu. showSelectContextMenu creates it once, and
     * hideContextMenu dismisses it and clears it so the next show builds a new one.
     */
    private com.coderhour.tooltip.a_2 contextMenuTooltip;
    /**
     * Set when a signature is requested and no saved signature path exists yet. The REQ_SIGNATURE
     * result then adds the newly saved signature as an image annotation and clears the flag.
     */
    private boolean pendingSignature;
    /**
     * Set between annotation start and finish. While set, single taps on the sharing panel do not
     * toggle the bars.
     */
    private boolean annotationInProgress;
    private View contextMenuView;
    private PopupWindow bubblePlayWindow;
    private ImageView bubblePlayIndicator;
    private View titleLayout;
    private View chatButtonContainer;
    /**
     * Blocks a second image picker from launching until the REQ_IMAGE_PICK result arrives and
     * clears it.
     */
    private boolean imagePickPending;
    /**
     * Org id supplied by the presenter. It is sent in the meet-ended broadcast.
     */
    private String orgId;
    protected MeetBgCallButton keypadButton;
    protected TextView callStatusText;
    /**
     * Zero until the first CONNECTING or CONNECTED state is handled. After that it holds that
     * wall-clock time and is not overwritten.
     */
    protected long callStartTime;
    protected TextView durationText;
    protected TextView meetInfoTime;
    protected MeetControl meetPresenter;
    protected boolean pendingAutoStart;
    /**
     * Pre-connect call layout inflated by showCallLayout. It counts as attached while it has a
     * parent, and onMeetConnected removes it.
     */
    private ViewGroup callLayout;
    protected User calleeUser;
    private TextView callIdText;
    protected ViewGroup meetControlContainer;
    protected ImageButton videoButton;
    private MediaPlayer ringbackPlayer;
    protected ImageButton shareButton;
    private MXAvatarImageView calleeAvatar;
    protected ImageButton audioButton;
    private ImageView audioNotJoinedIcon;
    private ProgressBar voiceProgress;
    private TextView calleeNameText;
    private ImageButton endMeetButton;
    private ViewFlipper callFlipper;
    protected ImageButton speakerButton;
    private KeypadView keypadView;
    private ImageButton liveChatButton;
    private MXRippleView rippleView;
    private RelativeLayout speakerLayout;
    protected TextView peerUnavailableText;
    /**
     * Controller looked up in onCreate by the current session id. Each listener or callback it
     * supplies replaces the matching built-in action in this class.
     */
    protected MeetSessionControllerImpl sessionController;
    private View actionBarHeader;
    private View meetTitleView;
    /**
     * Meet link set by the presenter. The copy and SMS actions do nothing while it is empty.
     */
    String mMeetLink;
    /**
     * Set to the displayed flipper child in onSaveInstanceState just before
     * InstanceStateHelper.save runs.
     */
    int mPanelId;
    private View actionBarFooter;
    private ScreenShareService screenShareService;
    private ViewFlipper mainFlipper;
    /**
     * Target of a completed file save. onDestroy consumes it once the meet has ended, broadcasting
     * the result and clearing the field.
     */
    private PendingMeetSave pendingSave;
    private SharingFragment sharingFragment;
    private PauseFragment pauseFragment;
    private VideoFragment videoFragment;
    private ImageButton moreButton;
    private View chatHolder;
    private ChatFragment chatFragment;
    private View recIndicator;
    private View lockIndicator;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplitView;
    /**
     * Binder id of the meet, fetched lazily once recording is seen. quitMeet reports it through
     * onMeetRecorded when it is known.
     */
    private String meetBinderId = null;
    /**
     * Set when the recorder reports Started. broadcastMeetEnded reads it into the intent and then
     * clears it.
     */
    private boolean isRecording = false;
    /**
     * Makes quitMeet run its teardown once. In onDestroy it also chooses between showing the
     * floating view (meet still running) and sending the pending save (meet ended).
     */
    private boolean meetEnded = false;
    /**
     * Handler built with the no-argument constructor, so it runs on the looper of the thread that
     * creates the fragment. Every message first refreshes the audio-not-joined icon and then
     * dispatches on its code.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check if activity is destroyed!
            if (getActivity() == null) {
                // Messages that arrive after the fragment is detached are dropped before any view
                // is touched.
                return;
            }
            // This runs for every message code, including MSG_FINISH, before the switch.
            updateAudioNotJoinedIcon();
            switch (msg.what) {
                case CALL_STATE_CHANGE:
                    // The object is the CallState that onCallStateChanged attached to this
                    // message.
                    onCallStateUpdate((CallState) msg.obj);
                    break;
                case MSG_FINISH:
                    finishMeetActivity();
                    break;
                case MSG_DIAL_IN_AVAILABLE:
                    onCallConnected();
                    break;
                default:
                    // Codes not handled here fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public AbsMeetFragment() {
        new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "onServiceConnected");
                // A connection that arrives after the fragment is detached is logged, and the
                // service is not kept.
                if (getActivity() == null) {
                    Log.w(TAG, "onServiceConnected: activity is destroyed!");
                    return;
                }
                // cast the IBinder to reach the bound ScreenShareService instance
                ScreenShareService.LocalBinder binder = (ScreenShareService.LocalBinder) service;
                screenShareService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "onServiceDisconnected");
                screenShareService = null;
            }
        };
    }

    /**
     * Like the other one-line presenter wrappers below, this does nothing while meetPresenter is
     * null, and onDestroy sets it to null.
     */
    private void muteSelf() {
        if (null != meetPresenter) {
            meetPresenter.muteSelf();
        }
    }

    /**
     * Sends ACTION_MEET_END through LocalBroadcastManager with the recording flag and org id. The
     * flag is cleared right after it is copied, so a second broadcast would report false.
     */
    private void broadcastMeetEnded() {
        Intent intent = new Intent(AppBroadcasts.ACTION_MEET_END);
        intent.putExtra("key_is_recording", isRecording);
        isRecording = false;
        intent.putExtra("key_org_id", this.orgId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Runs once a save attempt has finished or failed. If MeetManager reports a passive end, the
     * manager finishes the meet itself; otherwise the presenter ends it. With neither, nothing
     * happens.
     */
    private void endAfterSavingFiles() {
        Log.i(TAG, "onPostSaveFiles: ");
        if (MeetManager.getInstance().isEndingPassively()) {
            Log.i(TAG, "onPostSaveFiles: ended passively");
            MeetManager.getInstance().finishMeet(true);
        } else if (meetPresenter != null) {
            Log.i(TAG, "onPostSaveFiles: end directly");
            meetPresenter.endMeet();
        }
    }

    private void showSaveToBinderPicker() {
        // A finishing activity gets no picker, so no REQ_SELECT_FOLDER result follows.
        if (getActivity().isFinishing()) return;

        // The picker lists folders only, hides the current binder and offers binder creation
        // according to a feature flag. Its result returns under REQ_SELECT_FOLDER with a
        // UserBinderVO extra, which onActivityResult unwraps.
        Bundle args = new Bundle();
        args.putInt("action_id", 139);
        args.putString("action_type", "action_save");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_create_binder", FeatureFlags.getInstance().getBoolean(R.bool.enable_create_binder));
        ActivityNav.navigateFromFragment(getActivity(), this, REQ_SELECT_FOLDER,
                Navigator.getContainerClass(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    private void onSharingLeft() {
        // The sharing-left transition runs first and moves to the video panel or the controls. The
        // pager fragment is removed afterwards and the share button is reset.
        onSessionStateChanged(SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtils.findFragment(
                getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
            FragmentUtils.removeFragment(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder);
        }

        setSharingButtonState(false);
    }

    private void toggleSharingControls() {
        // Annotation callbacks manage the bars themselves, so taps are ignored until
        // onAnnotationFinished clears the flag.
        if (annotationInProgress) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }

        setControlsVisible(!controlsVisible);
    }

    private void toggleControlsVisibility() {
        // Uses the header's actual visibility rather than controlsVisible, so a tap always inverts
        // what is currently on screen.
        setControlsVisible(!isHeaderVisible());
    }

    /**
     * Brings the header indicators and footer buttons in line with presenter state. It is called
     * when the view is created and again on host or meet-state changes.
     */
    private void refreshControls() {
        if (callIdText != null) {
            if (!FeatureFlags.isCallIdEnabled()) {
                callIdText.setVisibility(View.INVISIBLE);
            } else {
                callIdText.setVisibility(View.VISIBLE);
            }
        }

        if (recIndicator != null) {
            // Only RESUMED and STARTED count as recording. A null status (no presenter) or PAUSED
            // hides the indicator.
            RecordingInfo.Status status = getRecordingStatus();
            if (status != RecordingInfo.Status.RESUMED && status != RecordingInfo.Status.STARTED) {
                recIndicator.setVisibility(View.INVISIBLE);
            } else {
                recIndicator.setVisibility(View.VISIBLE);
                // Recording is active, so the meet binder id is fetched now for the onMeetRecorded
                // report in quitMeet.
                loadMeetBinderId();
            }
        }

        if (lockIndicator != null) {
            lockIndicator.setVisibility(!isMeetLocked() ? View.GONE : View.VISIBLE);
        }
        // Only the muted images are set here. The enabled images come from setAudioButtonStatus
        // and updateVideoButton.
        if (null != meetPresenter && !meetPresenter.isAudioEnabled()) {
            audioButton.setImageResource(R.drawable.liveshare_audio_muted);
        }
        if (null != meetPresenter && !meetPresenter.isVideoEnabled()) {
            videoButton.setImageResource(R.drawable.meet_video_muted);
        }
    }

    /**
     * Decides how the end button behaves. A controller listener takes over completely. In call
     * mode the meet ends at once unless an active recording must be offered for saving. Outside
     * call mode the end or leave dialog is always shown.
     */
    private void onEndMeetClick(View view) {
        MeetManager.logEvent("User Action", "Exit button clicked");

        if (sessionController != null && sessionController.getEndOrLeaveMeetActionListener() != null) {
            sessionController.getEndOrLeaveMeetActionListener().onAction(view, null);
            return;
        }
        if (MeetManager.getInstance().isCallMode()) {
            // Example: a call with recording on and saving enabled shows the owner's end dialog,
            // which can lead to the save prompt. Without recording, the ringback stops and the
            // meet ends with no dialog.
            if (isRecordingActive() && FeatureFlags.isSaveMeetFilesEnabled()) {
                showEndOptions(view);
            } else {
                stopRingback();
                endMeet();
            }
        } else {
            showEndOptions(view);
        }
    }

    /**
     * Shows the enabled image only when video is joined and the camera is on. Otherwise it shows
     * the muted image and enables the button only if the presenter reports video as enabled; the
     * enabled branch leaves the enabled state untouched.
     */
    private void updateVideoButton() {
        if (MeetManager.getInstance().isVideoJoined() && MeetManager.getInstance().isCameraOn()) {
            videoButton.setImageResource(R.drawable.meet_video_enabled);
            videoButton.setContentDescription("unmuted");
        } else {
            videoButton.setImageResource(R.drawable.meet_video_muted);
            videoButton.setEnabled(null != meetPresenter && meetPresenter.isVideoEnabled());
            videoButton.setContentDescription("muted");
        }
    }

    /**
     * Opens the meet detail screen for the presenter's user binder, wrapped as a ChatItemVo
     * parcel. Nothing happens when there is no binder.
     */
    private void onCallIdClick(View view) {
        UserBinder userBinder = meetPresenter.getUserBinder();
        if (userBinder != null) {
            Bundle args = new Bundle();
            ChatItemVo userBinderVO = new ChatItemVo();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            ActivityNav.start(AppResources.getAppContext(), Navigator.getContainerClass(8),
                    MeetDetailFragment.class.getName(), args, MeetDetailFragment.TAG);
        }
    }

    private void attachScreenShareFragment() {
        // The state change runs first, so the flipper is on the sharing panel before the session's
        // fragment replaces whatever sits in the pager holder.
        onSessionStateChanged(SessionStateChange.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getScreenShareSession() != null) {
            if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.addFragment(getRetainedChildFragmentManager(),
                    MeetManager.getInstance().getScreenShareSession().getFragment(), R.id.fl_pager_holder);
            refreshSharingPanel();
        }
    }

    /**
     * Binds the footer controls and wires their listeners. After wiring, the controller callbacks
     * receive the audio and speaker buttons so the host app can take them over. When the speaker
     * callback is set, updateSpeakerButton leaves that button alone.
     */
    private void initFooterViews(View view) {
        actionBarFooter = view.findViewById(R.id.action_bar_footer);
        audioButton = (ImageButton) view.findViewById(R.id.btn_voice);
        voiceProgress = (ProgressBar) view.findViewById(R.id.progress_voice);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioOptions(v);
            }
        });
        speakerLayout = (RelativeLayout) view.findViewById(R.id.layout_speaker);
        speakerButton = (ImageButton) view.findViewById(R.id.btn_speaker);
        if (MeetManager.getInstance().getAudioRouteManager() != null) {
            MeetManager.getInstance().getAudioRouteManager().refresh();
        }
        updateSpeakerButton();
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetManager.logEvent("User Action", "SpeakerToggleBtn clicked");
                AudioRouteManager route = MeetManager.getInstance().getAudioRouteManager();
                if (route != null) {
                    // Flips the speaker relative to the current route. The icon is not changed
                    // here; onAudioRouteChanged sets the speaker icons.
                    boolean speakerOn = !route.isSpeakerOn();
                    Log.i(TAG, "onClick: changed to {}", speakerOn);
                    route.setSpeakerOn(speakerOn);
                }
            }
        });
        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndMeetClick(v);
            }
        });
        videoButton = (ImageButton) view.findViewById(R.id.btn_video);
        // Starts with the muted image until updateVideoButton runs for the actual camera state.
        videoButton.setImageResource(R.drawable.meet_video_muted);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoOptions(videoButton);
            }
        });
        shareButton = (ImageButton) view.findViewById(R.id.btn_sharing);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetManager.logEvent("User Action", "Share button clicked");
                // With nothing being shared, the tap opens the share options. Otherwise
                // onSharingButtonClick decides by role: the presenter's menu, the host's
                // force-stop dialog, or a busy warning.
                if (!isSharingDocument() && !isSharingScreen()) {
                    showShareOptions(shareButton);
                } else {
                    onSharingButtonClick(v);
                }
            }
        });
        if (sessionController != null && sessionController.getOnAudioButtonCreatedCallback() != null) {
            sessionController.getOnAudioButtonCreatedCallback().onCompleted(audioButton);
        }
        if (sessionController != null && sessionController.getOnSpeakerButtonCreatedCallback() != null) {
            sessionController.getOnSpeakerButtonCreatedCallback().onCompleted(speakerButton);
        }
    }

    /**
     * Opens DialInFragment in the shared container class with empty arguments. It returns early
     * when the fragment is detached.
     */
    private void showDialInDialog() {
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }

        Bundle bundle = new Bundle();
        ActivityNav.startFragment(AppResources.getAppContext(), Navigator.getContainerClass(8), DialInFragment.class.getName(), bundle);
    }

    /**
     * Binds the header views, wires the more, floating, call-id and chat buttons, and hides the
     * title, recording and lock indicators until state arrives.
     */
    private void initHeaderViews(View view) {
        actionBarHeader = view.findViewById(R.id.action_bar_header);
        actionBarHeader.setBackgroundColor(ThemeManager.getInstance().getHeaderColor());
        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh adapter on every tap, so the options reflect the current role,
                // audio and recording state.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(v, builder);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter's item id is used as the action key that onMoreItemSelected
                        // switches on.
                        int actionId = (int) adapter.getItemId(which);
                        onMoreItemSelected(actionId);
                    }
                });
                moreDialog = builder.create();
                moreDialog.show();
            }
        });
        ImageButton floatingButton = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetManager.logEvent("User Action", "Floating window button clicked");
                // With a controller listener, the listener runs and the floating view opens on the
                // displayed flipper child. Without one, the activity simply finishes.
                if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
                    sessionController.getSwitchToFloatingViewActionListener().onAction(v, null);
                    FloatingMeetManager.getInstance().showFloatingView(mainFlipper.getDisplayedChild(), getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        if (sessionController != null && !sessionController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            floatingButton.setVisibility(View.INVISIBLE);
        }
        titleLayout = view.findViewById(R.id.title_layout);
        ViewStub stub = (ViewStub) view.findViewById(R.id.vsTitle);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_meet_title);
            // If the title layout cannot be inflated, the failure is logged and meetTitleView
            // stays null. Every later use checks it for null.
            try {
                meetTitleView = stub.inflate();
            } catch (RuntimeException e) {
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        if (meetTitleView != null) {
            // The title stays hidden until onMeetConnected, or until setControlsVisible shows the
            // bars outside call mode.
            meetTitleView.setVisibility(View.GONE);
        }
        callIdText = (TextView) view.findViewById(R.id.tv_call_id);
        if (callIdText != null) {
            callIdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCallIdClick(v);
                }
            });
        }
        recIndicator = view.findViewById(R.id.iv_rec_indication);
        if (recIndicator != null) {
            recIndicator.setVisibility(View.INVISIBLE);
        }
        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.GONE);
        }
        meetInfoTime = (TextView) view.findViewById(R.id.meet_info_time);
        liveChatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatButtonClick();
            }
        });
        chatButtonContainer = view.findViewById(R.id.chat_btn_container);
        if (chatButtonContainer != null) {
            // Chat defaults to enabled when there is no controller or config.
            chatButtonContainer.setVisibility(isChatEnabled() ? View.VISIBLE : View.GONE);
        }
        chatBadge = (TextView) view.findViewById(R.id.tv_badge);
    }

    private TextView chatBadge;

    /**
     * Dialog with this fragment as its listener. onClickPositive takes no special action for this
     * tag.
     */
    private void showSharingBusyWarning() {
        MXDialogFragment.Builder builder = new MXDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.build(), "start_sharing_warning_dlg");
    }

    /**
     * Both items depend on the same page-sharing flag, so the list is either empty (nothing is
     * shown) or holds Add File and Stop Sharing.
     */
    private void showFileShareOptions() {
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        if (FeatureFlags.isSharePagesEnabled()) {
            actionItems.add(new ActionItem(105, R.string.Add_File));
        }
        if (FeatureFlags.isSharePagesEnabled()) {
            actionItems.add(new ActionItem(104, R.string.Stop_Sharing));
        }
        if (actionItems.size() <= 0) {
            return;
        }

        // Phones with the action-sheet flag get an ActionSheet. Tablets, or phones without the
        // flag, get a PopupMenu anchored on the share button.
        if (!AndroidUtils.isTablet(AppResources.getAppContext())
                && FeatureFlags.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(AppResources.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onItemClick(ActionSheet actionSheet, int which) {
                    onFileShareOptionSelected(shareButton, which);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            builder.setItems(actionItems);
            builder.setTag(ACTION_SHEET_TAG);
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), shareButton);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onFileShareOptionSelected(shareButton, item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    private void showScreenShareBlocked() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        MXDialogFragment.Builder builder = new MXDialogFragment.Builder(activity);
        builder.setTitle(R.string.Screen_share_blocked);
        builder.setMessage(R.string.For_security_purposes_sharing_your_screen);
        builder.setPositiveButton(R.string.Dismiss, this);
        showDialog(builder.build(), "screen_sharing_blocked_dlg");
    }

    /**
     * Dispatches the more-menu keys built in createMoreOptions. Key 0 invites, 1 lists
     * participants, 2 mutes all, 3 and 4 lock and unlock, 5 to 7 control recording, 8 and 9 share
     * the link, and 10 leaves audio.
     */
    private void onMoreItemSelected(int actionId) {
        switch (actionId) {
            case 0: {
                String sessionId = MeetManager.getInstance().getSessionId();
                // A controller registered for this session id can replace the built-in invite flow
                // completely.
                MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                        .getObject(sessionId, "MeetSessionController");
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(null, null);
                    return;
                }
                Bundle args = new Bundle();
                boolean privateMeetingEnabled = CoreSession.getInstance().getUserManager().getCurrentUser()
                        .isPrivateMeetingEnabled();
                List<Participant> participants = MeetManager.getInstance().getParticipants();
                // Pre-selects everyone already in the meet except dial-in users, so the invite
                // screen does not offer them again.
                if (participants != null && !participants.isEmpty()) {
                    List<ContactVO> selectedInvitees = new ArrayList<>();
                    for (Participant p : participants) {
                        if (p instanceof SessionRoster) {
                            SessionRoster roster = (SessionRoster) p;
                            if (!roster.isDialInUser()) {
                                ContactVO vo = new InviteeVO();
                                vo.setId(roster.getId());
                                vo.setUniqueId(roster.getUniqueId());
                                selectedInvitees.add(vo);
                            }
                        }
                    }
                    args.putParcelable("extra_invited_members", Parcels.wrap(selectedInvitees));
                }
                args.putBoolean("invite_support_email", true);
                args.putBoolean("invite_enable_private_meeting", privateMeetingEnabled);
                // The invite screen is reached through a local broadcast, not a direct navigation
                // call.
                Intent intent = new Intent(AppBroadcasts.ACTION_INVITE);
                intent.putExtra("invite_type", 5);
                intent.putExtras(args);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case 1:
                showParticipants();
                break;
            case 2:
                onMuteAllClick();
                break;
            case 3:
                lockMeet();
                break;
            case 4:
                unlockMeet();
                break;
            case 5:
                onStartRecordingClick();
                break;
            case 6:
                onStopRecordingClick();
                break;
            case 7:
                onResumeRecordingClick();
                break;
            case 8:
                copyMeetLink();
                break;
            case 9:
                sendMeetLinkSms();
                break;
            case 10:
                onAudioOptionSelected(110);
                break;
            default:
                break;
        }
    }

    /**
     * Screen sharing offers a single Stop Sharing item, using the same sheet-or-popup choice as
     * file sharing.
     */
    private void showScreenShareOptions() {
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(106, R.string.Stop_Sharing));

        if (!AndroidUtils.isTablet(AppResources.getAppContext())
                && FeatureFlags.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(AppResources.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onItemClick(ActionSheet actionSheet, int which) {
                    onScreenShareOptionSelected(shareButton, which);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            builder.setItems(actionItems);
            builder.setTag(ACTION_SHEET_TAG);
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), shareButton);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onScreenShareOptionSelected(shareButton, item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    private void startAudio(boolean flag) {
        if (null != meetPresenter) {
            meetPresenter.joinAudio(flag);
        }
    }

    private void showSharingMenu() {
        if (isSharingDocument()) {
            showFileShareOptions();
        } else if (isSharingScreen()) {
            showScreenShareOptions();
        }
    }

    /**
     * Shows or hides both bars with slide animations. The header moves up by its own height and
     * the footer down by its own height, and the video thumbnails' bottom margin follows the
     * footer.
     */
    private void setControlsVisible(boolean isVisible) {
        this.controlsVisible = isVisible;

        if (meetTitleView != null) {
            // The title appears only when the bars are visible and the meet is not in call mode.
            meetTitleView.setVisibility(isVisible && !MeetManager.getInstance().isCallMode() ? View.VISIBLE : View.GONE);
        }

        if (isVisible) {
            SlideAnimator.slide(actionBarHeader, 0, View.VISIBLE);
            SlideAnimator.slide(actionBarFooter, 0, View.VISIBLE);
            // Example: a 120 px footer gives thumbnails a 130 px margin. Before layout the height
            // is 0, so the margin is 10.
            updateThumbsMargin(actionBarFooter.getHeight());
            updateSpeakerButton();
        } else {
            int headerHeight = actionBarHeader.getHeight();
            int footerHeight = actionBarFooter.getHeight();

            SlideAnimator.slide(actionBarHeader, -headerHeight, View.GONE);
            SlideAnimator.slide(actionBarFooter, footerHeight, View.GONE);
            updateThumbsMargin(0);
        }
    }

    private void showForceStopDialog() {
        MXDialogFragment.Builder builder = new MXDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "force_stop_sharing_dlg");
    }

    private void updateThumbsMargin(int margin) {
        if (MeetManager.getInstance().getVideoRosterLayout() != null) {
            VideoLayout rosterLayout = MeetManager.getInstance().getVideoRosterLayout();
            // A fixed 10 px gap is added to whatever offset is passed in, so hidden bars still
            // leave thumbnails 10 px from the bottom.
            int thumbMargin = margin + 10;
            rosterLayout.setThumbsBottomMargin(thumbMargin);
            if (null != sharingFragment) {
                sharingFragment.setThumbsMargin(thumbMargin);
            }
        }
    }

    private void startRecording() {
        if (null != meetPresenter) {
            meetPresenter.startRecording();
        }
    }

    /**
     * Starts video on the given camera only after the permission helper grants access. A denial
     * does nothing.
     */
    private void startVideoWithCamera(final int id) {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        mPermissionHelper.checkPermission(activity, REQ_PERMISSIONS_SWITCH_CAMERA,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        switchCamera(id);
                    }
                });
    }

    private void notifySharingChanged() {
        if (null != meetPresenter) {
            meetPresenter.notifySharingChanged();
        }
    }

    private void switchCamera(int id) {
        if (null != meetPresenter) {
            meetPresenter.startVideo(id);
        }
    }

    /**
     * Saves what is currently shared to the gallery once permission is granted. Page type 80 saves
     * MeetManager's screen snapshot. Page types 20 and 90, during file sharing, save the bitmap of
     * the current page holder. Anything else, including no shared object at all, goes to
     * saveSharedItem.
     */
    private void saveSnapshot() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        mPermissionHelper.checkPermission(activity, REQ_PERMISSIONS_SAVE_SNAPSHOT,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        ShareFragment shareFragment = (ShareFragment) FragmentUtils.findFragment(
                                getRetainedChildFragmentManager(), R.id.fl_pager_holder);
                        Attachment sharedObject;
                        if (shareFragment != null) {
                            sharedObject = shareFragment.getSharedObject();
                        } else {
                            sharedObject = null;
                        }
                        boolean isPage = sharedObject instanceof BinderPage;
                        if (isPage && ((BinderPage) sharedObject).getPageType() == 80) {
                            GalleryUtils.saveImage(getActivity(), MeetManager.getInstance().getScreenSnapshot(),
                                    String.format("IMG_Screen_%s", ((BinderPage) sharedObject).getUpdatedTime()));
                            ActivityNav.showToast(getActivity(), R.string.Saved_successfully);
                        } else {
                            if (isPage) {
                                BinderPage page = (BinderPage) sharedObject;
                                if ((page.getPageType() == 20 || page.getPageType() == 90)
                                        && MeetManager.getInstance().getFileShareSession() != null) {
                                    Fragment currentFragment = FragmentUtils.findFragment(
                                            getRetainedChildFragmentManager(), R.id.fl_pager_holder);
                                    if (currentFragment != null && currentFragment instanceof ShareFragment) {
                                        ShareFragment pageFragment = (ShareFragment) currentFragment;
                                        // Image pages and document pages keep their rendered
                                        // bitmap in different holder types, so the holder is
                                        // checked before the bitmap is read.
                                        if (pageFragment.getPageContainer().getCurrentPageHolder() instanceof ImagePageHolder) {
                                            Bitmap bitmap = ((ImagePageHolder) pageFragment.getPageContainer()
                                                    .getCurrentPageHolder()).getBitmap();
                                            GalleryUtils.saveImage(getActivity(), bitmap,
                                                    String.format("IMG_%s_%s", sharedObject.getName(),
                                                            page.getUpdatedTime()));
                                        } else {
                                            Bitmap bitmap = ((DocPageHolder) pageFragment.getPageContainer()
                                                    .getCurrentPageHolder()).getBitmap();
                                            GalleryUtils.saveImage(getActivity(), bitmap,
                                                    String.format("IMG_%s_%s", sharedObject.getName(),
                                                            page.getUpdatedTime()));
                                        }
                                        ActivityNav.showToast(getActivity(), R.string.Saved_successfully);
                                        // Returning here keeps a page that was already saved from
                                        // also being passed to saveSharedItem.
                                        return;
                                    }
                                }
                            }
                            saveSharedItem(sharedObject);
                        }
                    }
                });
    }

    private void stopRecording() {
        if (null != meetPresenter) {
            meetPresenter.stopRecording();
        }
    }

    /**
     * Only the presenter's share button shows the sharing-on image. sharingFragment must already
     * exist, since it is created in onViewCreated.
     */
    private void showSharingPanel() {
        if (MeetManager.getInstance().isMyselfPresenter()) {
            setSharingButtonState(true);
        }

        if (mainFlipper != null && mainFlipper.getDisplayedChild() != 2)
            mainFlipper.setDisplayedChild(2);

        sharingFragment.refresh();
        sharingFragment.refreshLayout();
    }

    /**
     * Has no effect when video is disabled by feature flag or while a call rings (its layout stays
     * shown). Otherwise it shows child 3 and hides the bars.
     */
    private void switchToVideoPanel() {
        Log.d(TAG, "switchToVideoPanel()");

        if (!FeatureFlags.isVideoEnabled() || isCallLayoutAttached())
            return;

        if (mainFlipper != null && mainFlipper.getDisplayedChild() != 3)
            mainFlipper.setDisplayedChild(3);

        // The bars are hidden on the video panel so the video fills the screen.
        setControlsVisible(false);
        if (videoFragment != null) {
            videoFragment.refreshVideo();
        }

        // The roster layout goes back to normal window mode each time the video panel is entered.
        if (MeetManager.getInstance().getVideoRosterLayout() != null) {
            MeetManager.getInstance().getVideoRosterLayout()
                    .setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void stopVideo() {
        if (null != meetPresenter) {
            meetPresenter.stopVideo();
        }
    }

    private void unlockMeet() {
        if (null != meetPresenter) {
            meetPresenter.unlockMeet();
        }
    }

    private void unmuteSelf() {
        if (null != meetPresenter) {
            meetPresenter.unmuteSelf();
        }
    }

    private void refreshChatAndSharing() {
        // Chat messages are reloaded only while the chat panel is open.
        if (chatVisible && null != chatFragment) {
            chatFragment.refreshMessages();
        }
        if (null != sharingFragment) {
            sharingFragment.refresh();
        }
    }

    /**
     * Shows the warning icon when at least one other participant reports audio status JOINED but
     * has joined neither VoIP nor telephony. Each participant is cast to SessionRoster. The icon
     * exists only after showCallLayout has run.
     */
    private void updateAudioNotJoinedIcon() {
        int visibility = View.GONE;
        for (Participant p : MeetManager.getInstance().getParticipants()) {
            SessionRoster roster = (SessionRoster) p;
            if (!roster.isMyself() && roster.getAudioStatus() == SessionRoster.AudioStatus.JOINED
                    && !roster.isVoipJoined() && !roster.isTelephonyJoined()) {
                visibility = View.VISIBLE;
            }
        }
        if (audioNotJoinedIcon != null) {
            audioNotJoinedIcon.setVisibility(visibility);
        }
    }

    /**
     * Opening chat notifies the presenter and reloads messages. Closing hides the soft keyboard,
     * which may still be attached to the chat input.
     */
    private void onChatButtonClick() {
        MeetManager.logEvent("User Action", "clickOnChat");
        chatVisible = !chatVisible;
        if (chatVisible) {
            notifyChatOpened();
            chatHolder.setVisibility(View.VISIBLE);
            chatFragment.refreshMessages();
        } else {
            chatHolder.setVisibility(View.GONE);
            AndroidUtils.hideKeyboard(getContext(), chatHolder);
        }
    }

    private void copyMeetLink() {
        MeetManager.logEvent("User Action", "clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardHelper.copyToClipboard(AppResources.getAppContext(), mMeetLink);
            ActivityNav.showToast(AppResources.getAppContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * The call flipper's child 0 is the call view and child 1 is the keypad. The bars come back
     * when the keypad hides and are hidden while it shows.
     */
    private void hideKeypad() {
        setControlsVisible(true);
        if (callFlipper != null && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    private void showKeypad() {
        setControlsVisible(false);
        if (callFlipper != null) {
            callFlipper.setDisplayedChild(1);
        }
    }

    private void showParticipants() {
        MeetManager.logEvent("User Action", "clickOnParticipants");
        ActivityNav.startFragment(getActivity(), Navigator.getContainerClass(8), ParticipantsFragment.class.getName(), null);
    }

    private void onResumeRecordingClick() {
        MeetManager.logEvent("User Action", "clickOnResumeRec");
        startRecording();
    }

    private void sendMeetLinkSms() {
        MeetManager.logEvent("User Action", "clickOnSMSLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            SmsUtils.sendSms(getContext(), mMeetLink);
        }
    }

    private void onStartRecordingClick() {
        MeetManager.logEvent("User Action", "clickOnStartRec");
        startRecording();
    }

    private void onStopRecordingClick() {
        MeetManager.logEvent("User Action", "clickOnStopRec");
        stopRecording();
    }

    /**
     * In call mode the ringback stops before the meet ends, so the tone does not outlive the call.
     */
    private void endMeetDirectly() {
        Log.i(TAG, "endDirectly: ");
        if (MeetManager.getInstance().isCallMode()) stopRingback();
        endMeet();
    }

    /**
     * Fetches once, and only while the id is unknown. Errors are ignored and leave it null, so the
     * next STARTED or RESUMED refresh tries again.
     */
    private void loadMeetBinderId() {
        if (meetBinderId == null) {
            MeetManager.getInstance().fetchMeetInfo(new MeetInfoCallback() {
                @Override
                public void onMeetInfo(String binderId, String orgId, String token) {
                    meetBinderId = binderId;
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    private boolean isChatEnabled() {
        if (sessionController != null && sessionController.getMeetSessionConfig() != null) {
            return sessionController.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    /**
     * False whenever meetPresenter is null, as are the other presenter-backed checks below.
     */
    private boolean isRecordingActive() {
        return null != meetPresenter && meetPresenter.isRecording();
    }

    private boolean isSharingDocument() {
        return null != meetPresenter && meetPresenter.isSharingDocument();
    }

    /**
     * True when the meet does not allow several shares at once and a document or screen is already
     * being shared. Every share entry point checks this first and shows the busy warning instead.
     */
    private boolean hasBlockingOperation() {
        return null != meetPresenter && !meetPresenter.isMultiShareAllowed()
                && (meetPresenter.isSharingDocument() || meetPresenter.isSharingScreen());
    }

    private boolean isSharingScreen() {
        return null != meetPresenter && meetPresenter.isSharingScreen();
    }

    private boolean isHeaderVisible() {
        return actionBarHeader != null && actionBarHeader.getVisibility() == View.VISIBLE;
    }

    private void leaveAudio() {
        if (null != meetPresenter) {
            meetPresenter.leaveAudio();
        }
    }

    private void lockMeet() {
        if (null != meetPresenter) {
            meetPresenter.lockMeet();
        }
    }

    private void notifyChatOpened() {
        if (null != meetPresenter) {
            meetPresenter.onChatOpened();
        }
    }

    private void muteAll() {
        if (null != meetPresenter) {
            meetPresenter.muteAll();
        }
    }

    @Override
    public void onSharingSingleTap() {
        // Taps count only on child 2, the sharing panel. They are ignored before the view exists.
        if (null == mainFlipper) {
            return;
        }

        if (mainFlipper.getDisplayedChild() == 2) {
            toggleSharingControls();
        }
    }

    @Override
    public void showLoadingIndicator() {
        if (voiceProgress != null) {
            voiceProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMeetLink(String meetLink) {
        this.mMeetLink = meetLink;
    }

    @Override
    public void onToggleControls() {
        toggleControlsVisibility();
    }

    /**
     * Sets the share button image. When the button was selected and sharing is now off for someone
     * who is not the presenter, a toast says the host stopped their sharing.
     */
    @Override
    public void setSharingButtonState(boolean isSharingScreenOrDocument) {
        boolean origSharingState;
        if (shareButton != null) {
            origSharingState = shareButton.isSelected();
            shareButton.setImageResource(
                    isSharingScreenOrDocument ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
        } else {
            origSharingState = false;
        }

        if (origSharingState && !isSharingScreenOrDocument && !MeetManager.getInstance().isMyselfPresenter()) {
            ActivityNav.showToast(AppResources.getAppContext(),
                    AppResources.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void onJoinVoipRequested() {
        startVoIP();
    }

    /**
     * Closes chat whether or not it was open and hides the keyboard tied to the chat holder.
     */
    public void onChatCloseClick(View view) {
        chatVisible = false;
        if (chatHolder != null) {
            chatHolder.setVisibility(View.GONE);
            AndroidUtils.hideKeyboard(getContext(), chatHolder);
        }
    }

    @Override
    public void showPreviewUnavailable() {
        ActivityNav.showToast(getContext(), R.string.Preview_not_available);
    }

    @Override
    public void onScreenSharingStarted() {
        attachScreenShareFragment();
    }

    protected void onMuteAllClick() {
        MeetManager.logEvent("User Action", "clickOnMuteAll");
        muteAll();
    }

    protected void endMeet() {
        if (null != meetPresenter) {
            meetPresenter.endMeet();
        }
    }

    @Override
    public void onDialInRequested() {
        showDialInDialog();
    }

    /**
     * LiveMeetActivity clears the meet task first. A task-root activity then returns to home
     * instead of just finishing, so the user is not left with an empty task.
     */
    protected void finishMeetActivity() {
        if (getActivity() instanceof LiveMeetActivity) {
            Navigator.clearMeetTask();
        }
        if (getActivity().isTaskRoot()) {
            Navigator.backToHome(getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onVideoMuteChanged() {
        updateVideoButton();
    }

    protected SessionRoster getCurrentRoster() {
        if (null != meetPresenter) {
            return meetPresenter.getMyRoster();
        }
        return null;
    }

    @Override
    public void onSignatureRequested() {
        // With no saved signature path, the signature screen is expected to create one, and
        // pendingSignature makes the result add it.
        if ((String) PreferenceUtil.get(getContext(), "KEY_SIGNATURE_PATH", null) == null) {
            pendingSignature = true;
        }
        ActivityNav.navigateFromFragment(getActivity(), this, REQ_SIGNATURE, Navigator.getContainerClass(8),
                SignatureFragment.class.getName(), null, null);
    }

    protected RecordingInfo.Status getRecordingStatus() {
        if (null != meetPresenter) {
            return meetPresenter.getRecordingStatus();
        }
        return null;
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    @Override
    public void onVideoLeft() {
        onSessionStateChanged(SessionStateChange.kSessionStateChangeVideoLeft);
        updateVideoButton();
    }

    /**
     * A panel_id argument suppresses the automatic voice-option dialog in showVoiceOptionDialog.
     */
    protected boolean hasPanelId() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            return bundle.containsKey("panel_id");
        }
        return false;
    }

    /**
     * The layout counts as attached only while it has a parent. It is null before showCallLayout
     * runs.
     */
    protected boolean isCallLayoutAttached() {
        return callLayout != null && callLayout.getParent() != null;
    }

    @Override
    public void onWhiteboardRequested() {
        // Like the other share requests, a whiteboard is refused while another share blocks it.
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }

        if (null != meetPresenter) {
            // Example name: the Whiteboard string, an underscore, then the timestamp from
            // DateTimeUtil.
            String whiteboardName = AppResources.getString(R.string.Whiteboard) + "_"
                    + DateTimeUtil.getTimestamp(getActivity());
            meetPresenter.startWhiteboard(whiteboardName);
        }
    }

    /**
     * Returns whether the presenter reports this user as meet owner. That choice picks the end or
     * the leave dialog and gates the lock and recording options.
     */
    protected boolean isMeetActive() {
        return null != meetPresenter && meetPresenter.isMeetOwner();
    }

    protected boolean isMeetLocked() {
        return null != meetPresenter && meetPresenter.isMeetLocked();
    }

    /**
     * Builds the pre-connect call screen and adds it to meetControlContainer, which onViewCreated
     * must have set. It then switches to panel 1.
     */
    protected void showCallLayout() {
        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.GONE);
        }
        callLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        callFlipper = (ViewFlipper) callLayout.findViewById(R.id.call_flipper);
        // the keypad is the second page of the call flipper
        keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }
        keypadButton = (MeetBgCallButton) callLayout.findViewById(R.id.btn_keypad);
        if (keypadButton != null) {
            // The keypad button starts disabled. Nothing in this class enables it.
            keypadButton.setEnabled(false);
            keypadButton.setIcon(R.drawable.selector_tel_keypad_line);
            keypadButton.setText(R.string.UC_keypad);
            keypadButton.setTextColor(AppResources.getColor(R.color.color_black));
            keypadButton.setOnClickListener(this);
        }
        Log.d(TAG, "onViewCreated====");
        rippleView = (MXRippleView) callLayout.findViewById(R.id.ripple_view);
        rippleView.setColor(ThemeManager.getInstance().getAccentColor());
        calleeNameText = (TextView) callLayout.findViewById(R.id.tv_callee_name);
        callStatusText = (TextView) callLayout.findViewById(R.id.tv_status);
        View avatarBackground = callLayout.findViewById(R.id.audio_call_avatar_bg);
        Drawable background = avatarBackground.getBackground();
        // A LightingColorFilter multiplies by black, which zeroes every channel, and then adds the
        // brand color. The avatar background therefore renders fully in the brand color whatever
        // its original color.
        background.setColorFilter(new LightingColorFilter(Color.BLACK, ThemeManager.getInstance().getBrandColor()));
        avatarBackground.setBackground(background);
        calleeAvatar = (MXAvatarImageView) callLayout.findViewById(R.id.iv_avatar);
        calleeAvatar.setBorder((int) getResources().getDimension(R.dimen.dimen_2),
                ThemeManager.getInstance().getBrandColor());
        audioNotJoinedIcon = (ImageView) callLayout.findViewById(R.id.iv_audio_not_joined);
        audioNotJoinedIcon.setColorFilter(ThemeManager.getInstance().getWarningColor());
        durationText = (TextView) callLayout.findViewById(R.id.tv_duration);
        // The duration starts at 00:00 from formatElapsedTime(0) and stays hidden until connection
        // code shows it.
        durationText.setText(DateUtils.formatElapsedTime(0L));
        durationText.setVisibility(View.GONE);
        meetControlContainer.addView(callLayout);
        switchToPanel(1);
    }

    protected void startRingback() {
        // The player is created lazily and loops. stopRingback releases it and sets it to null, so
        // the next start creates a new one.
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }

        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    @Override
    public void hideLoadingIndicator() {
        if (voiceProgress != null) {
            voiceProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the end-of-meet teardown once. It reports a recorded binder, marks the meet ended, and
     * closes open dialogs. For LiveMeetActivity it also releases MeetManager, calls the subclass
     * hook and broadcasts the end.
     */
    protected void quitMeet() {
        if (meetEnded) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }

        // onMeetRecorded fires only when a listener is registered and the meet binder id was
        // fetched while recording.
        if (!meetEnded && SdkCallbacks.getMeetEventListener() != null && meetBinderId != null) {
            SdkCallbacks.getMeetEventListener().onMeetRecorded(meetBinderId);
        }
        // The flag is set before the teardown, so a quitMeet that comes back from the hooks
        // returns early.
        meetEnded = true;

        if (null != moreDialog && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }

        if (null != audioOptionDialog && audioOptionDialog.isShowing()) {
            audioOptionDialog.dismiss();
        }

        // Only LiveMeetActivity releases MeetManager and broadcasts. Other host activities just
        // get the flag and the dialog cleanup.
        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(TAG, "quitMeet(), finishing...");
            MeetManager.getInstance().release();
            onMeetFinished();
            broadcastMeetEnded();
        }
    }

    @Override
    public void onFileShareFinished() {
        Log.d(TAG, "onFileShareEnded");
        onSharingStopped();
    }

    /**
     * Enables the speaker button only while this user has joined VoIP. When the host app has taken
     * the button through its callback, nothing is changed.
     */
    protected void updateSpeakerButton() {
        if (sessionController != null && sessionController.getOnSpeakerButtonCreatedCallback() != null) {
            return;
        }

        SessionRoster me = MeetManager.getInstance().getMyRoster();
        if (me != null && me.isVoipJoined()) {
            speakerButton.setEnabled(true);
        } else {
            speakerButton.setEnabled(false);
        }
    }

    protected void openFilePicker() {
        if (shareHelper != null) {
            shareHelper.showFilePicker(getRetainedChildFragmentManager());
        }
    }

    /**
     * On Lollipop and later, this asks the user for MediaProjection consent, and sharing starts in
     * onActivityResult. Earlier versions start screen sharing at once with a null projection.
     */
    protected void startScreenCapture() {
        if (null == meetPresenter) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context ctx = getActivity();
            if (ctx == null) {
                Log.d(TAG, "Failed to start screen share, activity context removed.");
                return;
            }

            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQ_REQUEST_SCREEN_SHARE);
        } else {
            meetPresenter.startScreenShare(null);
        }
    }

    /**
     * Joins audio after the permission helper grants the call permissions. The auto-speaker flag
     * decides whether the speaker is on from the start.
     */
    protected void startVoIP() {
        MeetManager.logEvent("User Action", "startVoIP()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        mPermissionHelper.checkPermission(activity, REQ_PERMISSIONS_CALL_GROUP,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        startAudio(FeatureFlags.isAutoSpeaker());
                    }
                });
    }

    /**
     * Releasing rather than pausing means a later startRingback creates a new player.
     */
    protected void stopRingback() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }

        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    @Override
    public void onVideoJoined() {
        onSessionStateChanged(SessionStateChange.kSessionStateChangeVideoJoined);
        updateVideoButton();
    }

    @Override
    public void hidePeerUnavailable() {
        if (peerUnavailableText != null) {
            peerUnavailableText.setVisibility(View.GONE);
        }
    }

    /**
     * Presenters with a share running get child 0, and everyone else gets child 1. The bars are
     * then always shown.
     */
    protected void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        if (MeetManager.getInstance().isSharingInProgress() && MeetManager.getInstance().isMyselfPresenter()) {
            if (mainFlipper != null && mainFlipper.getDisplayedChild() != 0) {
                mainFlipper.setDisplayedChild(0);
            }
        } else {
            if (mainFlipper != null && mainFlipper.getDisplayedChild() != 1) {
                mainFlipper.setDisplayedChild(1);
            }
        }
        setControlsVisible(true);
    }

    @Override
    public void onSharingStopped() {
        onSharingLeft();
    }

    /**
     * Replaces the pre-connect call layout with the ParticipantFragment and shows the meet's panel.
     * An existing one is reused after retention, and the listener is set again each time.
     */
    @Override
    public void onMeetConnected() {
        if (getActivity() == null) {
            return;
        }
        if (meetControlContainer != null && isCallLayoutAttached()) {
            meetControlContainer.removeView(callLayout);
            // The call layout had forced panel 1, so the panel is chosen again from the current
            // sharing and video state.
            restoreSharingPanel(null);
        }
        setChatButtonEnabled(true);
        FragmentManager fragmentManager = getRetainedChildFragmentManager();
        ParticipantFragment participantFragment = (ParticipantFragment) FragmentUtils.findFragment(fragmentManager,
                R.id.meet_control_container);
        if (participantFragment == null) {
            participantFragment = new ParticipantFragment();
            FragmentUtils.addFragment(fragmentManager, participantFragment, null, R.id.meet_control_container);
        }
        // Reattaches the listener even when the fragment was reused, since the earlier listener
        // belonged to the previous view.
        participantFragment.setListener(this);
        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.VISIBLE);
        }
        hidePeerUnavailable();
    }

    @Override
    public void showSavingToast() {
        SnackbarUtils.show(actionBarFooter, R.string.Saving, 0);
    }

    @Override
    public void onFileSharingStarted() {
        // Mirrors attachScreenShareFragment. It moves to the sharing panel first, then swaps the
        // file-share session's fragment into the pager holder.
        onSessionStateChanged(SessionStateChange.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getFileShareSession() != null) {
            if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.addFragment(getRetainedChildFragmentManager(),
                    MeetManager.getInstance().getFileShareSession().getFragment(), R.id.fl_pager_holder);
            refreshSharingPanel();
        }
    }

    @Override
    public void switchToFloating() {
        if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
            sessionController.getSwitchToFloatingViewActionListener().onAction(null, null);
            FloatingMeetManager.getInstance().showFloatingView(mainFlipper.getDisplayedChild(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void showSavedToast() {
        ActivityNav.showToast(AppResources.getAppContext(), R.string.Saved_successfully);
    }

    @Override
    public void onSessionEnded() {
        quitMeet();
    }

    /**
     * Notifies MeetManager, fixes orientation and asks for permissions up front. On a fresh
     * creation with a presenter, it also runs the automatic actions: location or content sharing,
     * audio joining, video and host joining.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetManager.getInstance().onMeetUiCreated();
        AndroidUtils.configureScreenOrientation(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.checkPermission(activity, 20200, null);
        }
        if (savedInstanceState == null && meetPresenter != null) {
            // The host auto-shares location only when nothing is being shared yet and the session
            // config asks for it. Otherwise the feature flags may auto-start screen, document or
            // whiteboard sharing.
            if (MeetManager.getInstance().isHost() && !MeetManager.getInstance().isSharingStarted()
                    && (MeetManager.getInstance().getSharedFiles() == null
                    || MeetManager.getInstance().getSharedFiles().isEmpty()) && sessionController != null
                    && sessionController.getMeetSessionConfig().isAutoShareHostLocation()) {
                shareHelper.shareHostLocation();
            } else {
                if (MeetManager.getInstance().isAutoStartScreenShare()
                        && FeatureFlags.getInstance().getBoolean(R.bool.enable_screenshot)) {
                    Log.i(TAG, "auto start screen sharing.");
                    startScreenCapture();
                }
                if (FeatureFlags.isAutoShareDocument()) {
                    onShareOptionSelected(3);
                }
                if (FeatureFlags.isAutoShareWhiteboard()) {
                    onWhiteboardRequested();
                }
            }
            // Providers matching this literal name only get the voice-option dialog. Other
            // providers may also auto-join VoIP, auto-start front-camera video and report the host
            // as joined.
            if ("Belrazo Android".equals(AppResources.getInstance().getSdkConfig().getProvider().getName())) {
                CallSession session = CallSessionManager.getInstance().getActiveSession();
                if (session == null) {
                    session = CallSessionManager.getInstance().getActiveSession();
                }
                Log.i(TAG, "onActivityCreated: callsession={}", session);
                // The dialog is skipped while a call session is active, or when audio is already
                // joined or options are suppressed.
                if (!MeetManager.getInstance().isAudioOptionsSuppressed() && !meetPresenter.isAudioJoined()
                        && session == null) {
                    showVoiceOptionDialog(true);
                }
            } else {
                CallSession session = CallSessionManager.getInstance().getActiveSession();
                if (!meetPresenter.isAudioJoined() && session == null) {
                    if (FeatureFlags.isAutoJoinVoip()) {
                        startVoIP();
                    } else if (!MeetManager.getInstance().isAudioOptionsSuppressed()) {
                        showVoiceOptionDialog(true);
                    }
                }
                if (!MeetManager.getInstance().isVideoJoined() && FeatureFlags.isAutoStartVideo()) {
                    startVideoWithCamera(MXCamerasUtil.getFrontCameraId());
                }
                if (MeetManager.getInstance().isHost()) {
                    MeetManager.getInstance().onHostJoined();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_OVERLAY_PERMISSION) {
            if (AndroidUtils.isAtLeastM()) {
                if (Settings.canDrawOverlays(getContext())) {
                    Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                } else {
                    Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                }
            }
        } else if (requestCode == REQ_SELECT_FOLDER) {
            // A cancelled binder pick still has to end things. A passive end finishes the meet.
            // Otherwise an active call with no state, NO_ANSWER or DECLINED is hung up.
            if (resultCode != Activity.RESULT_OK) {
                Log.i(TAG, "onActivityResult: REQUEST_CODE_SELECT_FOLDER, user canceled");
                if (MeetManager.getInstance().isEndingPassively()) {
                    Log.i(TAG, "onActivityResult: ended passively");
                    MeetManager.getInstance().finishMeet(true);
                } else {
                    CallSession session = CallSessionManager.getInstance().getActiveSession();
                    if (session != null && (session.getCallState() == null
                            || session.getCallState() == CallState.NO_ANSWER
                            || session.getCallState() == CallState.DECLINED)) {
                        Log.i(TAG, "onActivityResult: hangup call");
                        session.hangup(null);
                    }
                }
            } else {
                // the meet's recordings go into the binder picked, then the meet ends
                ChatItemVo picked = Parcels.unwrap(data.getParcelableExtra("UserBinderVO"));
                // Both outcomes end the meet: success through showMeetFilesSaved's delayed end,
                // and failure through showMeetFilesSaveError.
                MeetManager.getInstance().saveFiles(picked.getBinder(), new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        showMeetFilesSaved(picked.getBinder(), null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showMeetFilesSaveError();
                    }
                });
            }
        } else if (requestCode == REQ_REQUEST_SCREEN_SHARE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d(TAG, "Failed to start screen share, request denied by user.");
                return;
            }
            Context ctx = getActivity();
            if (ctx == null) {
                Log.d(TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The consent result and data are turned into a MediaProjection that the presenter
                // uses to stream the screen.
                MediaProjection mediaProjection = ((MediaProjectionManager) ctx
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
                if (meetPresenter != null) {
                    meetPresenter.startScreenShare(mediaProjection);
                }
            }
        } else {
            switch (requestCode) {
                case REQ_IMAGE_PICK:
                    // The pending flag is cleared for any result, so a cancelled pick allows a new
                    // one.
                    imagePickPending = false;
                    if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                        String imagePath = AndroidUtils.getPathFromIntent(getContext(), data);
                        if (imagePath != null) {
                            sharingFragment.addImageAnnotation(imagePath);
                            break;
                        }
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                    break;
                case REQ_SIGNATURE:
                    if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                        // The signature is added as an image only when it was newly created. The
                        // sharing fragment is always told that a signature was added.
                        if (pendingSignature) {
                            String signaturePath = (String) PreferenceUtil.get(getContext(), "KEY_SIGNATURE_PATH", null);
                            if (signaturePath != null) {
                                sharingFragment.addImageAnnotation(signaturePath);
                                pendingSignature = false;
                            }
                        }
                        sharingFragment.onSignatureAdded();
                    }
                    break;
                case REQ_BUBBLE:
                    if (resultCode == Activity.RESULT_OK) {
                        if (sharingFragment != null) {
                            sharingFragment.updateBubbleTag((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        // The share helper sees every result, including the ones handled above.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts to uiHandler so the state is handled on the handler's looper, after the
     * detached-fragment check.
     */
    @Override
    public void onCallStateChanged(CallState state) {
        Message message = Message.obtain(uiHandler, CALL_STATE_CHANGE);
        message.obj = state;
        message.sendToTarget();
    }

    /**
     * Handles the call-layout buttons registered in showCallLayout: the keypad button shows the
     * keypad, hide returns to the call view, and the end button runs the normal end flow.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_keypad) {
            showKeypad();
        } else if (id == R.id.hideKeypadButton) {
            hideKeypad();
        } else if (id == R.id.dialpad_floating_action_button) {
            onEndMeetClick(view);
        }
    }

    @Override
    public void onClickPositive(MXDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            MeetManager.logEvent("User Action", "ForceStopSharing button cliked");
            // Force stop runs in sequence: screen first, then any document share, then the share
            // options. A failure at any step ends the chain without showing options.
            if (isSharingScreen()) {
                stopScreenSharing(new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (isSharingDocument()) {
                            stopDocumentSharing(new MeetCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    showShareOptions(shareButton);
                                }

                                @Override
                                public void onFailed(MeetError error) {
                                }
                            });
                        } else {
                            showShareOptions(shareButton);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else if (isSharingDocument()) {
                stopDocumentSharing(new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        showShareOptions(shareButton);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else {
                showShareOptions(shareButton);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            MeetManager.logEvent("User Action", "StartSharingConfirm button cliked");
            // Screen capture starts only when the screenshot flag allows it. Otherwise the blocked
            // dialog explains why.
            if (FeatureFlags.getInstance().getBoolean(R.bool.enable_screenshot)) {
                startScreenCapture();
            } else {
                showScreenShareBlocked();
            }
        } else if ("screen_sharing_blocked_dlg".equals(tag)) {
            MeetManager.logEvent("User Action", "ScreenSharingBlocked button cliked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppResources is not ready, the rest of setup is skipped and shareHelper and
        // sessionController stay null.
        if (!AppResources.isReady()) {
            return;
        }

        InstanceStateHelper.restore(this, savedInstanceState);

        shareHelper = new ShareHelper(this, mPermissionHelper, this);

        sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");

        // Retaining the instance keeps fields and child fragments across configuration changes.
        // This is why onViewCreated looks fragments up before creating them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Only a real finish changes meet state. A meet still running continues in the floating
        // view, and an ended meet with a finished save broadcasts it now.
        if (getActivity().isFinishing()) {
            MeetManager.getInstance().setMeetUiVisible(false);

            Log.i(TAG, "onDestroy: mIsMeetEnded={}", meetEnded);
            if (!meetEnded) {
                FloatingMeetManager.getInstance().showFloatingView(mainFlipper.getDisplayedChild(), getActivity());
            } else if (pendingSave != null) {
                Log.i(TAG, "onDestroy: saving meet files...");
                pendingSave.save();
                pendingSave = null;
            }
        }

        stopRingback();

        // The presenter and share helper are cleaned up and dropped on every destroy, finishing or
        // not.
        MvpPresenter presenter = meetPresenter;
        if (presenter != null) {
            presenter.cleanup();
            meetPresenter = null;
        }

        if (shareHelper != null) {
            shareHelper.cleanup();
            shareHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");
        // The presenter detaches first, and the retained sharing fragment loses all three
        // listeners, so it keeps no references to this destroyed view.
        MvpPresenter presenter = meetPresenter;
        if (presenter != null) {
            presenter.detachView();
        }

        if (sharingFragment != null) {
            sharingFragment.setListener(null);
            sharingFragment.setPanelListener(null);
            sharingFragment.setContainerListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keep-screen-on flag is set in onResume and cleared here, so it only applies while
        // the screen is in front.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        // The presenter resumes before the UI is marked visible and the floating view is hidden,
        // handing the meet back from floating mode.
        if (null != meetPresenter) {
            meetPresenter.onViewResumed();
        }

        MeetManager.getInstance().setMeetUiVisible(true);
        FloatingMeetManager.getInstance().hideFloatingView();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudioRouteManager route = MeetManager.getInstance().getAudioRouteManager();
        if (route != null) {
            route.refresh();
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mainFlipper must already be set by onViewCreated, because the displayed child is read
        // without a null check.
        mPanelId = mainFlipper.getDisplayedChild();

        InstanceStateHelper.save(this, outState);
    }

    /**
     * Builds the view in a fixed order. The bars are bound before refreshControls touches their
     * buttons. The flipper and child fragments must exist before restoreSharingPanel picks a
     * panel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // header and footer bars
        initHeaderViews(view);
        initFooterViews(view);

        refreshControls();

        controlsVisible = true;
        mainFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        // sharing fragment
        final FragmentManager fragmentManager = super.getRetainedChildFragmentManager();

        meetControlContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);
        // Each child fragment is reused from the retained manager when present and created only
        // when missing. Its listeners are set again on each view creation.
        sharingFragment = (SharingFragment) FragmentUtils.findFragment(fragmentManager, R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new SharingFragment();
            FragmentUtils.addFragment(fragmentManager, sharingFragment, null, R.id.sharing_container);
        }

        sharingFragment.setContainerListener(this);
        sharingFragment.setListener(this);
        // Panel callbacks from the sharing fragment. Annotation start and editing hide the bars
        // and block tap toggles, finishing restores both, and snapshot requests go to
        // saveSharedItem's caller.
        sharingFragment.setPanelListener(new AbsSharingFragment.PanelListener() {
            @Override
            public BinderPage getCurrentPage() {
                // The current page is read from whichever share fragment is in the pager holder,
                // or is null when nothing is shared.
                ShareFragment shareFragment = (ShareFragment) FragmentUtils.findFragment(
                        fragmentManager, R.id.fl_pager_holder);
                if (shareFragment != null) {
                    return shareFragment.getCurrentPage();
                }
                return null;
            }

            @Override
            public void onSnapClick() {
                Log.d(TAG, "onSnapClick");
                saveSnapshot();
            }

            @Override
            public void onAnnotationFinished() {
                setControlsVisible(true);
                annotationInProgress = false;
            }

            @Override
            public void onAnnotationStarted() {
                setControlsVisible(false);
                annotationInProgress = true;
            }

            @Override
            public void onAnnotationEditing() {
                setControlsVisible(false);
                annotationInProgress = true;
            }
        });

        pauseFragment = (PauseFragment) FragmentUtils.findFragment(fragmentManager, R.id.meet_sharing_pause);
        if (pauseFragment == null) {
            pauseFragment = new PauseFragment();
            FragmentUtils.addFragment(fragmentManager, pauseFragment, null, R.id.meet_sharing_pause);
        }

        // video fragment
        videoFragment = (VideoFragment) FragmentUtils.findFragment(fragmentManager, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            FragmentUtils.addFragment(fragmentManager, videoFragment, null, R.id.video_container);
        }

        // livechat fragment
        chatFragment = (ChatFragment) FragmentUtils.findFragment(fragmentManager, R.id.livechat_container);
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            FragmentUtils.addFragment(fragmentManager, chatFragment, null, R.id.livechat_container);
        }
        chatFragment.setListener(this);

        chatHolder = view.findViewById(R.id.livechat_holder);
        chatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatCloseClick(v);
            }
        });

        // Chooses the initial panel only after the flipper, sharing and video fragments are in
        // place.
        restoreSharingPanel(savedInstanceState);

        // an action sheet left over from a previous view is closed
        Fragment actionSheet = getFragmentManager().findFragmentByTag(ACTION_SHEET_TAG);
        if (actionSheet instanceof ActionSheet) {
            ((ActionSheet) actionSheet).dismissSheet();
        }

        peerUnavailableText = (TextView) view.findViewById(R.id.tv_peer_unavailable);

        // Saving is enabled on MeetManager at view creation, so the end flow can offer to save.
        if (FeatureFlags.isSaveMeetFilesEnabled()) {
            Log.i(TAG, "onViewCreated: enable saving meet files");
            MeetManager.getInstance().enableSavingFiles();
        }
    }

    @Override
    public void onMeetLocked(boolean isLocked) {
        if (isLocked) {
            if (lockIndicator != null)
                lockIndicator.setVisibility(View.VISIBLE);
        } else {
            if (lockIndicator != null)
                lockIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendDtmf(String dtmf) {
        // Keypad digits are not handled in this class. Any call throws
        // UnsupportedOperationException unless a subclass overrides it.
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    @Override
    public void setShareEnabled(boolean isShareEnabled) {
        if (shareButton != null) {
            shareButton.setEnabled(isShareEnabled);
        }
    }

    @Override
    public void hideContextMenu() {
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            contextMenuTooltip.dismiss();
            contextMenuTooltip = null;
        }
    }

    /**
     * Throws BadgeException when chat is open and the count is positive, so the caller can treat
     * those messages as read. A count of 0 hides the badge. Example: 7 shows "7" and 150 shows
     * "...".
     */
    @Override
    public void setChatBadge(int unreadNum) throws MeetScreen.BadgeException {
        if (chatVisible && unreadNum > 0) {
            throw new MeetScreen.BadgeException("The chat window is already shown!");
        }

        if (chatBadge != null) {
            chatBadge.setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);
            if (unreadNum > 99) {
                chatBadge.setText("...");
            } else {
                chatBadge.setText(String.valueOf(unreadNum));
            }
        }
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Started shows the indicator, marks recording and fetches the binder id. Paused and None hide
     * it. Other states leave the indicator unchanged, and isRecording is not cleared here.
     */
    @Override
    public void setRecordingState(MeetRecorder.State status) {
        Log.d(TAG, "setRecordingStatus(), status={}", status);

        if (this.recIndicator == null) return;

        if (status == MeetRecorder.State.Started) {
            this.recIndicator.setVisibility(View.VISIBLE);
            this.isRecording = true;
            loadMeetBinderId();
        } else if (status == MeetRecorder.State.Paused || status == MeetRecorder.State.None) {
            this.recIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity(), null, false);
    }

    @Override
    public void onAudioConfigChanged(boolean enabled) {
        if (enabled && !FeatureFlags.isVoipEnabled()) {
            FeatureFlags.isDialInEnabled();
        }
    }

    @Override
    public boolean isControlsVisible() {
        return controlsVisible;
    }

    @Override
    public void promptSavingFiles() {
        // Saving is not offered during reconnection, so no prompt appears and the end flow goes no
        // further here.
        if (MeetManager.getInstance().isReconnecting()) {
            Log.w(TAG, "promptSavingFiles: reconnecting...cannot save!");
            return;
        }

        Log.i(TAG, "promptSavingFiles: ");
        if (MeetManager.getInstance().isCallMode()) {
            stopRingback();
        }

        MXAlertDialogBuilder builder = new MXAlertDialogBuilder(getActivity(), R.style.MXAlertDialog);
        // Not cancelable, so the user must choose Save or Don't Save, and both lead to the meet
        // ending.
        builder.setCancelable(false);
        buildSaveFilesDialog(builder);
        builder.create().show();
    }

    /**
     * A save failure shows no message of its own and goes straight to ending the meet.
     */
    @Override
    public void showMeetFilesSaveError() {
        Log.i(TAG, "showMeetFilesSaveError: ");
        endAfterSavingFiles();
    }

    @Override
    public void onVideoStatusChanged() {
        updateVideoButton();
    }

    /**
     * Index 2 falls back to the controls when no sharing has started. Indices other than 1, 2 and
     * 3 change no panel. The video button is refreshed in every case.
     */
    @Override
    public void switchToPanel(int index) {
        switch (index) {
            case 1:
                switchToMeetControl();
                break;
            case 2:
                if (MeetManager.getInstance().isSharingStarted())
                    showSharingPanel();
                else {
                    switchToMeetControl();
                }
                break;
            case 3:
                switchToVideoPanel();
                break;
            default:
                break;
        }

        updateVideoButton();
    }

    @Override
    public void refreshSharingPanel() {
        if (sharingFragment != null) {
            sharingFragment.refresh();
        }
    }

    @Override
    public void toggleControls() {
        setControlsVisible(!controlsVisible);
    }

    @Override
    public void onHostChanged() {
        updateHostControls(true);
        refreshControls();
        refreshChatAndSharing();
    }

    /**
     * Joined users toggle mute according to their current mute state. Users with no audio join
     * VoIP directly when only VoIP is offered, and otherwise get the voice-option dialog.
     */
    private void showAudioOptions(View anchor) {
        SessionRoster me = getCurrentRoster();
        if (me == null) {
            return;
        }

        ArrayList<ActionItem> actionItems = new ArrayList<>();

        if (me.isTelephonyJoined()) {
            // Example: a muted phone user who is host, or allowed to unmute themselves, is
            // unmuted. An unmuted one is muted.
            setAudioMute(me, me.isTelephonyMuted());
        } else if (me.isVoipJoined()) {
            setAudioMute(me, me.isVoipMuted());
        } else {
            boolean isMeetHasVOIPPanel = FeatureFlags.isVoipEnabled();
            boolean isCallPSTNEnabled = FeatureFlags.isDialInEnabled() && MeetManager.getInstance().isDialInAvailable();

            // Example: VoIP on and dial-in off starts VoIP with no dialog. Dial-in available shows
            // the dialog with both choices.
            if (isMeetHasVOIPPanel && !isCallPSTNEnabled) {
                startVoIP();
            } else {
                showVoiceOptionDialog(false);
            }
        }

        if (actionItems.size() > 0) {
            if (!AndroidUtils.isTablet(getContext())
                    && FeatureFlags.getInstance().getBoolean(R.bool.enable_action_sheet)) {
                ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(AppResources.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int which) {
                        onAudioOptionSelected(which);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                });
                builder.setItems(actionItems);
                builder.setTag(ACTION_SHEET_TAG);
                builder.show();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < actionItems.size(); i++) {
                    ActionItem item = actionItems.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionSelected(item.getItemId());
                        return false;
                    }
                });

                popupMenu.show();
            }
        }
    }

    /**
     * Recomputes whether sharing is allowed when the presenter changes. It resets the share button
     * image, refreshes chat and sharing, and toasts the new presenter's name.
     */
    @Override
    public void onPresenterChanged(SessionRoster roster) {
        if (shareButton != null) {
            Organization orgSettings = CoreSession.getInstance().getOrgSettings();
            // Missing org settings count as permitting sharing.
            boolean hasCallPermission = orgSettings == null
                    || orgSettings.isScreenShareAllowed()
                    || orgSettings.isPageShareAllowed();

            boolean hasSharePermission = FeatureFlags.isSharePagesEnabled() || FeatureFlags.isShareScreenEnabled();

            boolean isSelf = false;
            if (roster != null && roster.isMyself()) {
                isSelf = true;
            }

            // Example: with both permissions granted and participant sharing off, only the new
            // presenter can share. With participant sharing on, everyone can.
            boolean isShareAllowed = hasSharePermission && hasCallPermission
                    && (!MeetManager.getInstance().isParticipantSharingAllowed() && isSelf
                    || MeetManager.getInstance().isParticipantSharingAllowed());

            shareButton.setEnabled(isShareAllowed);
            if (!isSelf) {
                setSharingButtonState(false);
            } else if (isSharingDocument() || isSharingScreen()) {
                setSharingButtonState(true);
            }
        }
        refreshChatAndSharing();
        showPresenterToast(roster);
    }

    /**
     * Each share entry point refuses while hasBlockingOperation is true, and otherwise passes its
     * arguments to the presenter unchanged.
     */
    @Override
    public void onShareFile(String first, String second) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.shareFile(first, second);
        }
    }

    @Override
    public void onShareUrl(String url) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.shareUrl(url);
        }
    }

    @Override
    public void onShareWebFile(String first, String second) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.shareWebFile(first, second);
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {
        ActivityNav.showToast(AppResources.getAppContext(), R.string.Failed);
    }

    /**
     * With video running, this offers a switch to the other camera (only when more than one camera
     * exists and the current one is known) plus Stop My Video. Without video, it starts the front
     * camera directly.
     */
    private void showVideoOptions(View anchor) {
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        if (MeetManager.getInstance().isVideoJoined() && MeetManager.getInstance().isCameraOn()) {
            if (MXCamerasUtil.getCameraCount() > 1) {
                CameraInfo camera = MeetManager.getInstance().getVideoManager().getCurrentCamera();
                if (null != camera) {
                    if (camera.getFacing() == CameraInfo.Facing.Front) {
                        actionItems.add(new ActionItem(102, R.string.Back_Camera));
                    } else {
                        actionItems.add(new ActionItem(101, R.string.Front_Camera));
                    }
                }
            }

            actionItems.add(new ActionItem(103, R.string.stop_my_video));

            if (!AndroidUtils.isTablet(getContext())
                    && FeatureFlags.getInstance().getBoolean(R.bool.enable_action_sheet)) {
                ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(AppResources.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int which) {
                        onVideoOptionSelected(which);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                });
                builder.setItems(actionItems);
                builder.setTag(ACTION_SHEET_TAG);
                builder.show();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < actionItems.size(); i++) {
                    ActionItem item = actionItems.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onVideoOptionSelected(item.getItemId());
                        return false;
                    }
                });

                popupMenu.show();
            }
            return;
        }
        // video is not started yet
        onVideoOptionSelected(101);
    }

    @Override
    public void setCalleeAvatar(String avatarPath, String avatarStub) {
        if (calleeAvatar != null) {
            calleeAvatar.setAvatar(avatarPath, avatarStub);
        }
    }

    /**
     * Owners get the end dialog and others the leave dialog. Button colors are set after show(),
     * because AlertDialog buttons are only available once the dialog is shown.
     */
    private void showEndOptions(View anchor) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            if (isMeetActive()) {
                buildEndOptions(builder);
            } else {
                buildLeaveDialog(builder);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppResources.getColor(R.color.mxRed));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ThemeManager.getInstance().getAccentColor());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        } else {
            Log.w(TAG, "showEndOptions: cannot get current activity!");
        }
    }

    /**
     * Chooses the audio button image from the roster's join path: VoIP mute state, telephony mute,
     * or not joined. When the host app took the button through its callback, only the speaker
     * button is refreshed.
     */
    @Override
    public void setAudioButtonStatus(SessionRoster roster) {
        Log.d(TAG, "setAudioButtonStatus roster=" + roster);
        if (audioButton != null && roster != null) {
            updateSpeakerButton();

            if (sessionController != null && sessionController.getOnAudioButtonCreatedCallback() != null)
                return;

            if (roster.isVoipJoined()) {
                Participant.MuteState state = roster.getVoipMuteState();
                if (state == Participant.MuteState.Mute) {
                    audioButton.setImageResource(R.drawable.liveshare_audio_muted);
                    audioButton.setContentDescription("muted");
                } else if (state == Participant.MuteState.Unmute) {
                    audioButton.setImageResource(R.drawable.liveshare_audio_on);
                    audioButton.setContentDescription("unmuted");
                }
            } else if (roster.isTelephonyJoined()) {
                if (roster.isTelephonyMuted()) {
                    audioButton.setImageResource(R.drawable.liveshare_phone_muted);
                    audioButton.setContentDescription("muted");
                } else {
                    audioButton.setImageResource(R.drawable.liveshare_phone_on);
                    audioButton.setContentDescription("unmuted");
                }
            } else {
                // When audio is disabled by the presenter, the button is also disabled and keeps
                // the muted image.
                if (null != meetPresenter && !meetPresenter.isAudioEnabled()) {
                    audioButton.setImageResource(R.drawable.liveshare_audio_muted);
                    audioButton.setEnabled(false);
                } else {
                    audioButton.setImageResource(R.drawable.audio_state_none);
                    audioButton.setContentDescription("audio_off");
                }
            }
        }
    }

    private void stopSharing(boolean isScreen) {
        Log.d(TAG, "stopSharing()");
        if (null != meetPresenter) {
            meetPresenter.stopSharing(isScreen);
        }
    }

    /**
     * The FileSender singleton is reset before being set up, so settings from an earlier send do
     * not carry over. The presenter is its listener and must implement FileSendListener.
     */
    private void saveSharedItem(Attachment item) {
        FileSender.getInstance().reset();
        FileSender.getInstance().setListener((FileSendListener) meetPresenter);
        FileSender.getInstance().setActivity(getActivity());
        FileSender.getInstance().setFile(item);
        FileSender.getInstance().send();
    }

    /**
     * 104 stops file sharing. 105 adds a file: through the controller's add-file listener when
     * set, else after the controller's 2FA check succeeds, else directly.
     */
    private void onFileShareOptionSelected(View anchor, int actionId) {
        if (actionId == 104) {
            MeetManager.logEvent("User Action", "onFileShareItemClick stopFileSharing");
            stopSharing(false);
        } else if (actionId == 105) {
            MeetManager.logEvent("User Action", "onFileShareItemClick addFile");
            if (sessionController != null && sessionController.getAddSharingFilesActionListener() != null) {
                sessionController.getAddSharingFilesActionListener().onAction(shareButton, null);
            } else if (sessionController != null && sessionController.get2FAActionListener() != null) {
                // On a 2FA error the picker is not opened, and the error is only logged.
                sessionController.get2FAActionListener().onAction(shareButton, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                        openFilePicker();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                    }
                });
            } else {
                Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                openFilePicker();
            }
        }
    }

    private void showPresenterToast(SessionRoster roster) {
        if (roster != null) {
            // The display name is built by NameFormatter from first name, last name, email and
            // name.
            String name = NameFormatter.format(roster.getFirstName(), roster.getLastName(), roster.getEmail(),
                    roster.getName());
            ActivityNav.showToast(AppResources.getAppContext(),
                    AppResources.getString(R.string.is_presenter_now, new Object[]{name}));
        }
    }

    @Override
    public void onSharePage(ShareContent.Page page) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.sharePage(page);
        }
    }

    @Override
    public void setCalleeName(String name) {
        if (calleeNameText != null) {
            // An empty or null name shows the Unknown string.
            if (!TextUtils.isEmpty(name)) {
                calleeNameText.setText(name);
            } else {
                calleeNameText.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void onShareItem(ShareContent.Item item, String name) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.shareItem(item, name);
        }
    }

    @Override
    public void showToastMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a session transition to a panel. Video joined goes to video unless sharing is on
     * screen. Video left returns to controls from video. Sharing joined goes to sharing. Sharing
     * left goes to video if joined, otherwise to controls.
     */
    protected void onSessionStateChanged(SessionStateChange stateChange) {
        if (stateChange == null)
            return;
        switch (stateChange) {
            case kSessionStateChangeVideoJoined:
                // On the sharing panel, video changes only relayout that panel, so a running share
                // stays in view.
                if (mainFlipper.getDisplayedChild() == 2) {
                    sharingFragment.refreshLayout();
                    break;
                }
                switchToPanel(3);
                break;

            case kSessionStateChangeVideoLeft:
                if (mainFlipper.getDisplayedChild() == 2) {
                    sharingFragment.refreshLayout();
                    break;
                }
                if (mainFlipper.getDisplayedChild() == 3) {
                    switchToPanel(1);
                }
                break;

            case KSessionStateChangeSharingJoined:
                switchToPanel(2);
                break;

            case KSessionStateChangeSharingLeft:
                // Example: a share ends while video is joined, so the video panel is shown.
                // Without video the controls are shown.
                if (MeetManager.getInstance().isVideoJoined()) {
                    switchToPanel(3);
                    break;
                }
                switchToPanel(1);
                break;

            default:
                break;
        }
    }

    /**
     * 101 joins internet audio through the permission flow, and 102 opens the dial-in screen.
     */
    private void onVoiceOptionSelected(int actionId) {
        if (actionId == 101) {
            MeetManager.logEvent("User Action", "onVoiceMenuItemClick callUsingInternet");
            startVoIP();
        } else if (actionId == 102) {
            MeetManager.logEvent("User Action", "onVoiceMenuItemClick callUsingTelephony");
            showDialInDialog();
        }
    }

    @Override
    public void onShareBinderFiles(String binderId, List<BinderFile> files) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.shareBinderFiles(binderId, files);
        }
    }

    @Override
    public void onMessageError(int errCode, String msg) {
        ActivityNav.showToast(AppResources.getAppContext(), msg);
    }

    @Override
    public void setAudioAutoJoin(boolean isChecked) {
        MeetManager.getInstance().setAudioAutoJoin(isChecked);
    }

    /**
     * Audio actions: 107 unmutes self, 108 mutes self, 109 mutes all and 110 leaves audio. Other
     * values are ignored.
     */
    private void onAudioOptionSelected(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case 107:
                MeetManager.logEvent("User Action", "onAudioOptionItemClick unmuteSelf");
                unmuteSelf();
                break;
            case 108:
                MeetManager.logEvent("User Action", "onAudioOptionItemClick muteSelf");
                muteSelf();
                break;
            case 109:
                MeetManager.logEvent("User Action", "onAudioOptionItemClick muteAll");
                onMuteAllClick();
                break;
            case 110:
                MeetManager.logEvent("User Action", "onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
            default:
                break;
        }
    }

    private void onSharingButtonClick(View view) {
        // The presenter gets the sharing menu. A host who is not presenting may force-stop.
        // Everyone else sees the busy warning.
        if (MeetManager.getInstance().isMyselfPresenter()) {
            showSharingMenu();
        } else if (MeetManager.getInstance().isHost()) {
            // host can force stop the sharing
            showForceStopDialog();
        } else {
            showSharingBusyWarning();
        }
    }

    @Override
    public void onShareBinderItem(ShareItem item, ShareTarget target) {
        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }
        if (null != meetPresenter) {
            meetPresenter.shareBinderItem(item, target);
        }
    }

    /**
     * Chooses the starting panel. A sharing panel already marked shown wins. A share by someone
     * else goes to sharing. Otherwise video goes to video and no video goes to the controls.
     */
    private void restoreSharingPanel(Bundle savedInstanceState) {
        int tabToRestore;
        if (!MeetManager.getInstance().isSharingPanelShown()) {
            if (MeetManager.getInstance().isSharingInProgress()) {
                // Example: a share is running, this user is presenting, and video is joined, so
                // panel 3 is chosen. When another user presents, panel 2 is chosen.
                if (!MeetManager.getInstance().isMyselfPresenter())
                    tabToRestore = 2;
                else if (!MeetManager.getInstance().isVideoJoined())
                    tabToRestore = 1;
                else
                    tabToRestore = 3;
            } else {
                if (!MeetManager.getInstance().isVideoJoined())
                    tabToRestore = 1;
                else
                    tabToRestore = 3;
            }
        } else {
            tabToRestore = 2;
        }

        switchToPanel(tabToRestore);

        // The reached panel's fragment is marked restored. The sharing fragment is marked only
        // when video is joined as well.
        if (mainFlipper.getDisplayedChild() == 3) {
            videoFragment.setRestored(true);
        }

        if (mainFlipper.getDisplayedChild() == 2 && MeetManager.getInstance().isVideoJoined()) {
            sharingFragment.setRestored(true);
        }
    }

    @Override
    public void onMeetStateChanged(boolean isLocked) {
        // Host controls follow ownership, and the indicators and panels refresh after lock or
        // state changes.
        updateHostControls(isMeetActive());
        refreshControls();
        refreshChatAndSharing();
    }

    @Override
    public void onAudioRouteChanged(boolean isSpeakerOn, boolean isBluetoothOn, boolean isHeadPhoneOn) {
        // Icon priority is speaker, then bluetooth, then headphones, then speaker off, so only one
        // route shows even when several flags are true.
        if (speakerButton != null) {
            if (isSpeakerOn) {
                speakerButton.setImageResource(R.drawable.speak_on);
            } else if (isBluetoothOn) {
                speakerButton.setImageResource(R.drawable.meet_bluetooth);
            } else if (isHeadPhoneOn) {
                speakerButton.setImageResource(R.drawable.meet_headphones);
            } else {
                speakerButton.setImageResource(R.drawable.speak_off);
            }
        }
    }

    protected void setChatButtonEnabled(boolean enabled) {
        if (liveChatButton != null) {
            liveChatButton.setEnabled(enabled);
        }
    }

    private void onVideoOptionSelected(int actionId) {
        // Nothing happens before onViewCreated has created the video fragment.
        if (null == videoFragment) {
            return;
        }
        switch (actionId) {
            case 101: {
                MeetManager.logEvent("User Action", "onVideoOptionItemClick, frontCamera");
                int cameraId = MXCamerasUtil.getFrontCameraId();
                // A front camera id of -1 falls back to the back camera, so devices with only one
                // camera still start video.
                startVideoWithCamera(cameraId == -1 ? MXCamerasUtil.getBackCameraId() : cameraId);
                break;
            }
            case 102:
                MeetManager.logEvent("User Action", "onVideoOptionItemClick, backCamera");
                startVideoWithCamera(MXCamerasUtil.getBackCameraId());
                break;
            case 103:
                MeetManager.logEvent("User Action", "onVideoOptionItemClick, closeCamera");
                stopVideo();
                break;
            default:
                break;
        }
    }

    private void onScreenShareOptionSelected(View anchor, int actionId) {
        if (actionId == 106) {
            MeetManager.logEvent("User Action", "onScreenShareItemClick stopScreenSharing");
            stopSharing(true);
        }
    }

    /**
     * 3 shares pages through the same controller, 2FA or direct picker chain as adding a file, and
     * tells the presenter when recording is active. 4 starts screen capture when screenshots are
     * allowed.
     */
    protected void onShareOptionSelected(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);

        if (hasBlockingOperation()) {
            showSharingBusyWarning();
            return;
        }

        if (actionId == 3) {
            MeetManager.logEvent("User Action", "onShareOptionItemClick shareDocument");
            if (sessionController != null && sessionController.getAddSharingFilesActionListener() != null) {
                sessionController.getAddSharingFilesActionListener().onAction(shareButton, null);
            } else if (sessionController != null && sessionController.get2FAActionListener() != null) {
                sessionController.get2FAActionListener().onAction(shareButton, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean data) {
                        Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", data);
                        openFilePicker();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                    }
                });
            } else {
                Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                openFilePicker();
            }

            if (isRecordingActive()) {
                notifySharingChanged();
            }
        } else if (actionId == 4) {
            MeetManager.logEvent("User Action", "onShareOptionItemClick shareScreen");

            if (FeatureFlags.getInstance().getBoolean(R.bool.enable_screenshot)) {
                startScreenCapture();
            } else {
                showScreenShareBlocked();
            }
        }
    }

    /**
     * Shifts a rectangle from sharing-page coordinates toward window coordinates using the page's
     * location. Only the vertical offset is applied; x is left unchanged.
     */
    protected RectF getOffsetRect(RectF rectF) {
        RectF offsetRect = new RectF(rectF);
        int[] location = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getPageLocation(location);
        }

        // Example: a top of 50 with the page at y 200 becomes 250. With no sharing fragment the
        // location stays 0 and the rectangle keeps its values.
        offsetRect.top += (float) location[1];
        offsetRect.bottom += (float) location[1];
        return offsetRect;
    }

    /**
     * Keys are 101 for internet audio, when VoIP is enabled, and 102 for dial-in, when it is
     * enabled and available. Those keys reach onVoiceOptionSelected.
     */
    private ArrayAdapter<String> createVoiceOptions(View anchor, AlertDialog.Builder builder) {
        SparseIntArray actionNames = new SparseIntArray();
        if (FeatureFlags.isVoipEnabled()) {
            actionNames.put(101, R.string.Call_using_Internet_Audio);
        }
        if (FeatureFlags.isDialInEnabled() && MeetManager.getInstance().isDialInAvailable()) {
            actionNames.put(102, R.string.Dial_in);
        }
        return AndroidUtils.createArrayAdapter(getActivity(), actionNames, 0);
    }

    @Override
    public void showBubbleTag(Object tagData) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", (BubbleTagData) tagData);
        // The result returns under REQ_BUBBLE and updates the tag in the sharing fragment.
        ActivityNav.navigateFromFragment(getActivity(), this, REQ_BUBBLE, Navigator.getContainerClass(8),
                BubbleTagFragment.class.getName(), args, BubbleTagFragment.class.getName());
    }

    /**
     * Shows nothing when neither dial-in nor VoIP is enabled, when an automatic call finds a
     * panel_id argument, or when no option is available. Otherwise the dialog is kept in
     * audioOptionDialog.
     */
    public void showVoiceOptionDialog(boolean isAuto) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }
        if (!FeatureFlags.isDialInEnabled() && !FeatureFlags.isVoipEnabled()) {
            return;
        }
        if (isAuto && hasPanelId()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createVoiceOptions(audioButton, builder);
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int actionId = (int) adapter.getItemId(which);
                    onVoiceOptionSelected(actionId);
                }
            });
            audioOptionDialog = builder.create();
            audioOptionDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    @Override
    public void showSelectContextMenu(RectF initRectF, AnnotationType shapeEditStyle, boolean isMultiSelect) {
        // The context menu view and its buttons are inflated and wired once and reused for every
        // later selection.
        if (contextMenuView == null) {
            contextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != sharingFragment) {
                        sharingFragment.deleteSelected();
                    }
                }
            });
            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != sharingFragment) {
                        sharingFragment.finishSelection();
                    }
                }
            });
            bringToFrontSplitView = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplitView = contextMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != sharingFragment) {
                        sharingFragment.bringToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != sharingFragment) {
                        sharingFragment.editSelected();
                    }
                }
            });
        }

        // While the popup is showing, a new call changes nothing, including button visibility.
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            return;
        }

        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                initRectF, shapeEditStyle, isMultiSelect);

        // Example: for shapes other than signature, text and audio bubble, edit is hidden, and
        // bring-to-front is hidden for multi-select. Those three types show all buttons.
        if (shapeEditStyle != AnnotationType.Signature
                && shapeEditStyle != AnnotationType.Text
                && shapeEditStyle != AnnotationType.AudioBubble) {
            bringToFrontButton.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplitView.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplitView.setVisibility(View.GONE);
        } else {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplitView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplitView.setVisibility(View.VISIBLE);
        }

        // A popup is built only when none exists and is given the offset rectangle.
        // hideContextMenu clears it, so the next selection builds one for its new rectangle.
        if (contextMenuTooltip == null) {
            com.coderhour.tooltip.a_2 tooltip = new com.coderhour.tooltip.a_2(contextMenuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tooltip.c(4);
            tooltip.a(getOffsetRect(initRectF));
            tooltip.a(Color.BLACK);
            contextMenuTooltip = tooltip;
        }

        contextMenuTooltip.b(getActivity().getWindow().getDecorView());
    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");

        // The indicator's popup is built once at the dimension size and reused. Hiding stops the
        // animation and dismisses the popup without destroying it.
        int minSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (bubblePlayWindow == null) {
            bubblePlayIndicator = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minSize, minSize);
            bubblePlayIndicator.setLayoutParams(params);
            bubblePlayIndicator.getLayoutParams().height = minSize;
            bubblePlayIndicator.getLayoutParams().width = minSize;
            bubblePlayIndicator.setImageResource(R.drawable.audio_play_indicator);
            bubblePlayIndicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bubblePlayWindow = new PopupWindow(bubblePlayIndicator, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        AnimationDrawable animationDrawable = (AnimationDrawable) bubblePlayIndicator.getDrawable();
        if (isShow) {
            // Example: a 40 px indicator with an offset center of (300, 500) is placed at (280,
            // 480), centered on the bubble.
            int margin = minSize / 2;
            RectF offsetRect = getOffsetRect(rectF);
            bubblePlayWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP,
                    (int) offsetRect.centerX() - margin, (int) offsetRect.centerY() - margin);
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            bubblePlayWindow.dismiss();
        }
    }

    @Override
    public void openImagePicker() {
        // The request is ignored while the annotation controller is busy or a pick is already
        // pending. The flag is set only after permission is granted.
        if (sharingFragment != null && sharingFragment.getAnnotationController().isBusy()) {
            return;
        }

        if (imagePickPending)
            return;

        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        mPermissionHelper.checkPermission(activity, REQ_PERMISSIONS_GET_IMAGE,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        imagePickPending = true;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQ_IMAGE_PICK);
                    }
                });
    }

    private void showShareOptions(View anchor) {
        boolean isSharingPagesAllowed;
        boolean isSharingScreenAllowed;
        // Missing org settings allow both page and screen sharing.
        if (CoreSession.getInstance().getOrgSettings() != null) {
            isSharingPagesAllowed = CoreSession.getInstance().getOrgSettings().isPageShareAllowed();
            isSharingScreenAllowed = CoreSession.getInstance().getOrgSettings().isScreenShareAllowed();
        } else {
            isSharingPagesAllowed = true;
            isSharingScreenAllowed = true;
        }

        if (!AndroidUtils.isTablet(AppResources.getAppContext())
                && FeatureFlags.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            // Keys 3 and 4 are the page and screen options handled by onShareOptionSelected, in
            // the action sheet and the popup alike.
            ArrayList<ActionItem> actions = new ArrayList<>();
            if (FeatureFlags.isSharePagesEnabled() && isSharingPagesAllowed) {
                actions.add(new ActionItem(3, R.string.Share_Pages));
            }
            if (FeatureFlags.isShareScreenEnabled() && isSharingScreenAllowed) {
                actions.add(new ActionItem(4, R.string.Share_Screen));
            }
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(AppResources.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onItemClick(ActionSheet actionSheet, int which) {
                    onShareOptionSelected(which);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            builder.setItems(actions);
            builder.setTag(ACTION_SHEET_TAG);
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getContext(), anchor);
            if (FeatureFlags.isSharePagesEnabled() && isSharingPagesAllowed) {
                popup.getMenu().add(0, 3, 0, R.string.Share_Pages);
            }
            if (FeatureFlags.isShareScreenEnabled() && isSharingScreenAllowed) {
                popup.getMenu().add(0, 4, 0, R.string.Share_Screen);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionSelected(item.getItemId());
                    return false;
                }
            });

            popup.show();
        }
    }

    @Override
    public void setUndoRedoEnabled(boolean isUndoEnabled, boolean isRedoEnabled) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(isUndoEnabled);
            sharingFragment.setRedoEnabled(isRedoEnabled);
        }
    }

    private void stopDocumentSharing(MeetCallback<Void> callback) {
        if (null != meetPresenter) {
            meetPresenter.stopDocumentSharing(callback);
        }
    }

    /**
     * On End, a recording that may be saved by a user who is not anonymous first checks for
     * binders. Any binder, or an error, leads to the save prompt. No binders ends at once. Without
     * a recording the meet also ends at once.
     */
    private void buildEndOptions(AlertDialog.Builder builder) {
        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MeetManager.logEvent("User Action", "EndOrLeave button clicked");
                    SessionRoster me = MeetManager.getInstance().getMyRoster();
                    boolean isAnonymous = me != null && me.isAnonymous();
                    boolean saveBinder = isRecordingActive() && FeatureFlags.isSaveMeetFilesEnabled();
                    Log.i(TAG, "buildEndOptions: saveBinder={}, isAnonymous={}", saveBinder, isAnonymous);
                    if (saveBinder && !isAnonymous) {
                        Log.i(TAG, "buildEndOptions: prompt to save files");
                        BinderListInteractor interactor = new BinderListInteractor();
                        interactor.init(null);
                        interactor.retrieveBinders(new ResultCallback<List<UserBinder>>() {
                            @Override
                            public void onCompleted(List<UserBinder> binders) {
                                // The binder list is sorted but only checked for being empty.
                                BinderListInteractor.sortBinders(binders);
                                if (binders != null && !binders.isEmpty()) {
                                    Log.i(TAG, "buildEndOptions: save files");
                                    promptSavingFiles();
                                } else {
                                    endMeetDirectly();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "retrieveBinders: errorCode={}, message={}", errorCode, message);
                                promptSavingFiles();
                            }
                        });
                    } else {
                        Log.i(TAG, "buildEndOptions: end directly");
                        endMeetDirectly();
                    }
                }
                // Both buttons dismiss the dialog, and Cancel does nothing else.
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(R.string.End, listener);
        builder.setNegativeButton(R.string.Cancel, listener);
    }

    @Override
    public void editBubbleTag(Object tagData) {
        Bundle args = new Bundle();
        BubbleTagData bubbleTagData = (BubbleTagData) tagData;
        args.putParcelable("BubbleTagData", bubbleTagData);

        Class dest;
        // Audio tags open the audio bubble editor and all other tags the text editor. Both return
        // under REQ_BUBBLE.
        if (bubbleTagData.isAudio) {
            dest = AudioBubbleFragment.class;
        } else {
            dest = TextBubbleFragment.class;
        }

        ActivityNav.navigateFromFragment(getActivity(), this, REQ_BUBBLE, Navigator.getContainerClass(8),
                dest.getName(), args, dest.getName());
    }

    private void buildSaveFilesDialog(MXAlertDialogBuilder builder) {
        builder.setTitle(R.string.title_save_files);
        builder.setMessage(R.string.save_meeting_files);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Save opens the binder picker. Don't Save ends at once, through the
                // ringback-stopping path.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MeetManager.logEvent("User Action", "Save button clicked");
                    showSaveToBinderPicker();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    MeetManager.logEvent("User Action", "EndOrLeave button clicked");
                    endMeetDirectly();
                }
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(R.string.Save, listener);
        builder.setNegativeButton(R.string.dont_save, listener);
    }

    private void stopScreenSharing(MeetCallback<Void> callback) {
        if (null != meetPresenter) {
            meetPresenter.stopScreenSharing(callback);
        }
    }

    private void buildLeaveDialog(AlertDialog.Builder builder) {
        builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving calls the presenter's endMeet directly, with no save check.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MeetManager.logEvent("User Action", "EndOrLeave button clicked");
                    endMeet();
                }
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(R.string.Leave, listener);
        builder.setNegativeButton(R.string.Cancel, listener);
    }

    @Override
    public void onContentError(int errorCode, String message) {
        // Only codes 2050 and 2040 show alerts, the unsupported-file and malware messages. Other
        // codes are ignored.
        if (errorCode == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.show(getContext(), getString(R.string.malware_detected), null);
        }
    }

    @Override
    public void onSessionError(MeetError sessionError) {
        // If meet is ending passively, showing the alert is not necessary
        if (MeetManager.getInstance().isEndingPassively()) {
            Log.w(TAG, "onSessionError: meet end passively, ignored!");
            return;
        }

        // Codes 3, 1030, 1031, 1033 and 1034 show the matching alert. 1031 offers a retry that
        // joins audio with the speaker flag false. Other codes are ignored.
        switch (sessionError.getErrorCode()) {
            case 3:
                MXAlertDialog.show(getActivity(),
                        getString(R.string.Proxy_Error_Please_contact_your_admin),
                        null);
                break;

            case 1030:
                MXAlertDialog.show(getActivity(),
                        getString(R.string.Action_failed_as_another_operation_is_in_progress),
                        null);
                break;

            case 1031:
                MXAlertDialog.show(getActivity(), "",
                        getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network),
                        R.string.Retry, R.string.Cancel, new MXAlertDialog.ButtonListener() {
                            @Override
                            public void onPositive() {
                                startAudio(false);
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
                break;

            case 1033:
            case 1034:
                MXAlertDialog.show(getActivity(),
                        getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio),
                        null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onMeetError(MeetError error) {
        // A null error is ignored, so onSessionError never gets one from here.
        if (error == null) {
            return;
        }
        onSessionError(error);
    }

    /**
     * Sends ACTION_MEET_FILES_SAVED locally. The binder and folder extras are added only when they
     * are present.
     */
    private void notifyMeetFilesSaved(UserBinder binder, BinderFolder parentFolder) {
        Log.i(TAG, "notifyMeetFilesSaved: target={}, parent={}", binder, parentFolder);
        Intent intent = new Intent(AppBroadcasts.ACTION_MEET_FILES_SAVED);
        if (binder != null) {
            ChatItemVo userBinderVO = new ChatItemVo();
            userBinderVO.copyFrom(binder);
            intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
        }
        if (parentFolder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(parentFolder);
            intent.putExtra(KEY_BINDER_FOLDER_VO, Parcels.wrap(folderVO));
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void setAudioMute(SessionRoster me, boolean mute) {
        if (mute) {
            // The condition reduces to host or self-unmute allowed. Example: a non-host with
            // self-unmute off stays muted. Unmuted users are always muted.
            if (me.isHost() || (FeatureFlags.isSelfUnmuteAllowed() && !me.isHost())) {
                onAudioOptionSelected(107);
            }
        } else {
            onAudioOptionSelected(108);
        }
    }

    /**
     * Builds the more-menu options for the current role and state. Invite appears only in call
     * mode. Mute All needs presenter or host with joined audio, and Leave Audio needs VoIP. Lock
     * and recording are for the owner. Link actions follow org permission.
     */
    protected ArrayAdapter<String> createMoreOptions(View anchor, AlertDialog.Builder builder) {
        SparseIntArray actionNames = new SparseIntArray();

        boolean isHost = MeetManager.getInstance().isHost();
        boolean isInviteeEntranceAllowed = FeatureFlags.isHostInviteEnabled() && isHost;
        boolean isAttendeeEntranceAllowed = FeatureFlags.isAttendeeInviteEnabled() && !isHost;

        if (MeetManager.getInstance().isCallMode() && (isInviteeEntranceAllowed || isAttendeeEntranceAllowed)) {
            actionNames.put(0, R.string.Invite);
        }

        if (FeatureFlags.isParticipantListEnabled()) {
            actionNames.put(1, R.string.Participants);
        }

        SessionRoster me = getCurrentRoster();
        if (me != null) {
            if (me.isTelephonyJoined()) {
                if (me.isPresenter() || me.isHost()) {
                    actionNames.put(2, R.string.Mute_All);
                }
            } else if (me.isVoipJoined()) {
                if (me.isPresenter() || me.isHost()) {
                    actionNames.put(2, R.string.Mute_All);
                }
                actionNames.put(10, R.string.Leave_Audio);
            }
        } else {
            Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }

        if (isMeetActive()) {
            MeetBinder meetBinder = MeetManager.getInstance().getMeetBinder();
            if (meetBinder != null && meetBinder.canLock()) {
                if (isMeetLocked()) {
                    actionNames.put(4, R.string.UnLock_meet_access);
                } else {
                    actionNames.put(3, R.string.Lock_meet_access);
                }
            }
            boolean isRecordingDisabled = meetBinder != null && meetBinder.isRecordingDisabled();
            // Recording controls need both recording resource flags, the recording feature flag, a
            // binder that allows recording, and either the provider name check or unrestricted
            // recording.
            if (FeatureFlags.getInstance().getBoolean(R.bool.enable_meet_recording)
                    && FeatureFlags.isRecordingEnabled()
                    && FeatureFlags.getInstance().getBoolean(R.bool.enable_meet_recording_control)
                    && !isRecordingDisabled
                    && ("Belrazo Android".equals(AppResources.getInstance().getSdkConfig().getProvider().getName())
                    || !FeatureFlags.isRecordingRestricted())) {
                RecordingInfo.Status status = getRecordingStatus();
                // Example: PAUSED offers Resume. STARTED or RESUMED offers Stop. Any other status,
                // including null, offers Start.
                if (status == RecordingInfo.Status.PAUSED) {
                    actionNames.put(7, R.string.Resume_Record);
                } else if (status != RecordingInfo.Status.RESUMED && status != RecordingInfo.Status.STARTED) {
                    actionNames.put(5, R.string.Start_Record);
                } else {
                    actionNames.put(6, R.string.stop_record);
                }
            }
        }

        boolean isMeetLinkAllowed = true;
        if (CoreSession.getInstance().getOrgSettings() != null) {
            isMeetLinkAllowed = CoreSession.getInstance().getOrgSettings().isMeetLinkAllowed();
        }

        if (isMeetLinkAllowed && FeatureFlags.isCopyLinkEnabled()) {
            actionNames.put(8, R.string.Copy_Meet_Link);
        }

        if (isMeetLinkAllowed && FeatureFlags.isSmsLinkEnabled()) {
            actionNames.put(9, R.string.SMS_Meet_Link);
        }

        return AndroidUtils.createArrayAdapter(getActivity(), actionNames, 10);
    }

    /**
     * Sets the activity result first. A positive delay finishes later through MSG_FINISH, and zero
     * or less finishes at once.
     */
    protected void finishWithResult(int resultCode, long delay) {
        Log.i(TAG, "finish(resultCode = " + resultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }
        Log.i(TAG, "finish");
        getActivity().setResult(resultCode);
        if (delay > 0L) {
            uiHandler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        } else {
            finishMeetActivity();
        }
    }

    /**
     * CONNECTING and CONNECTED are handled the same way. The start time is stored in MeetManager
     * and here only once, then onCallConnected runs on each of these states.
     */
    protected void onCallStateUpdate(CallState state) {
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    if (callStartTime == 0L) {
                        long currentTimeMillis = System.currentTimeMillis();
                        MeetManager.getInstance().setCallStartTime(currentTimeMillis);
                        callStartTime = currentTimeMillis;
                    }
                    onCallConnected();
                    break;
                case CONNECTED:
                    if (callStartTime == 0L) {
                        long currentTimeMillis = System.currentTimeMillis();
                        MeetManager.getInstance().setCallStartTime(currentTimeMillis);
                        callStartTime = currentTimeMillis;
                    }
                    onCallConnected();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showPeerUnavailable(String name, int status) {
        if (FeatureFlags.isPeerStatusEnabled() && peerUnavailableText != null) {
            String text = AppResources.getString(R.string.x_is_offline_right_now,
                    new Object[]{name, AppResources.getString(PresenceUtils.getStatusResId(status)).toLowerCase()});
            peerUnavailableText.setText(text);
            peerUnavailableText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMeetFilesSaved(UserBinder binder, BinderFolder parentFolder) {
        Log.i(TAG, "showMeetFilesSaved: ");
        // The snackbar appears first. The meet ends 500 ms later, and the saved-files broadcast
        // waits in pendingSave until onDestroy.
        SnackbarUtils.show(actionBarFooter, getString(R.string.Files_saved), -1);

        pendingSave = new PendingMeetSave(binder, parentFolder);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endAfterSavingFiles();
            }
        }, 500L);
    }

    /**
     * Called from quitMeet after MeetManager is released and before the end broadcast, only for
     * LiveMeetActivity.
     */
    protected abstract void onMeetFinished();

    /**
     * Empty implementations of screen callbacks that this class does not act on. Subclasses may
     * override them.
     */
    @Override
    public void onTransferProgress(long totalBytes, long transferredBytes, long percentage) {
    }

    @Override
    public void onSizeUpdate(int width, int height) {
    }

    /**
     * Hook run on CONNECTING and CONNECTED states and on MSG_DIAL_IN_AVAILABLE. It does nothing
     * here.
     */
    protected void onCallConnected() {
    }

    @Override
    public void onContentShared(String shareId) {
    }

    @Override
    public void onDetailError(int resultCode, String failureMessage) {
    }

    @Override
    public void onPanelReady() {
    }

    @Override
    public void updateHostControls(boolean isHost) {
    }

    @Override
    public void onRecordingRequested() {
    }

    @Override
    public void onShareError(int errorCode, String message) {
    }

    /**
     * Transitions that onSessionStateChanged maps to flipper panels.
     */
    protected enum SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        SessionStateChange(int value) {
        }
    }

    /**
     * Holds the binder and folder chosen for saved files until onDestroy calls save, which sends
     * the files-saved broadcast.
     */
    private class PendingMeetSave {
        private final UserBinder binder;
        private final BinderFolder parentFolder;

        PendingMeetSave(UserBinder binder, BinderFolder parentFolder) {
            this.binder = binder;
            this.parentFolder = parentFolder;
        }

        void save() {
            notifyMeetFilesSaved(binder, parentFolder);
        }
    }
}
