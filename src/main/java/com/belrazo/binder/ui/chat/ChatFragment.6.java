package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.card.MaterialCardView;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.core.branding.ThemeManager;
import com.belrazo.binder.core.buttons.PendingStore;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.data.ChatLoader;
import com.belrazo.binder.core.mvp.BaseFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ResourceList;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.conversation.ConversationItem;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.UiText;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Displays a chat session.
 * </p>
 */
public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView,
        View.OnClickListener, View.OnFocusChangeListener, ChatAdapterBase.Listener,
        View.OnTouchListener, FlowHost.FlowListener, EmojiPanel.EmojiListener,
        EmojiAdapter.EmojiClickListener, ChatLoadingHelper.Callback, ChatHeaderListener.Callback {

    private static final String TAG = "chat_fragment";
    private static final int MSG_REFRESH = 1;
    private static final int MSG_RESET_TIMER = 3;
    private static final int MSG_RESET_RECORDING_MODE = 4;
    private static final int MSG_RECORDING_TIMER = 0;

    private ConversationItem conversationDelegate;

    private ImageView expandIcon;
    private Handler handler;
    private View footerView;

    private FlowHost flowController;

    ChatBinding adapter;

    private ChatLoader chatConfig;

    private TextView titleText;
    private TextView subtitleText;
    private View mentionPanel;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView activeTransactionsText;

    private PendingStore emojiController;
    private View contentView;
    private LinearLayout toolbarLayout;

    private MaterialCardView cardView;
    private BrandingImageButton emojiButton2;
    private FlexibleRichTextView richTextView;

    private boolean isReadOnly;
    private int chatOption = 2;
    private BinderFile pendingFile = null;
    private Feed editingMessage = null;
    // pending feed for voice
    private FeedVO pendingAudioItem;

    private View emptyView;
    private ChatControllerImpl chatController;

    private CommonAdapter dialog;
    private RelativeLayout containerLayout;
    private ImageButton recordButton;
    private float recordStartX = 0;
    private float recordStartY = 0;

    private boolean holdingToTalk;
    private boolean isCanceling = false;
    private boolean isPendingSend = false;
    private View placeholderView;
    private boolean isRecordingVoice = false;
    private float downY;
    private enum PageMode {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE;
    };

    private Feed feedEntity = null;
    private long recordStartTime = 0;

    private void setupVoiceButton(View view, boolean isPlayedAudioListening) {
        recordButton = (ImageButton) view.findViewById(R.id.iv_voice);
        if (!canRecordVoice()) {
            recordButton.setVisibility(View.GONE);
        }
        if (!isDefaultInputStyle()) {
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchInputMode(!isRecordingVoice);
                }
            });
            return;
        } else {
            final TextView slideText = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
            switchInputMode(false);
            if (slideText != null)
                slideText.setOnTouchListener(new View.OnTouchListener() {
                    float dis, xBefore;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // 移动前X轴位置
                                dis = event.getRawX();
                                // xBefore keeps the first touch position of the gesture, while dis
                                // is updated on every move to give the step distance.
                                if (xBefore == 0)
                                    xBefore = dis;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Sliding only acts while a recording is active and was started by
                                // double tap, which sets isCanceling.
                                if (isReadOnly && isCanceling) {
                                    // 移动距离偏移量
                                    float detX = dis - event.getRawX();
                                    // detX is the distance since the previous move event, so the
                                    // container follows the finger step by step.
                                    slideRecordButton(detX);
                                    dis = event.getRawX();

                                    boolean isRecordCancled;
                                    if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        // 移动x轴位置超过屏幕三分之一距离
                                        isRecordCancled = (event.getRawX() - xBefore) > ActivityNav
                                                .getScreenSize(getActivity()).width
                                                        / 3f;
                                    } else {
                                        // 移动x轴位置超过屏幕三分之一距离
                                        isRecordCancled = (event.getRawX() - xBefore) < -ActivityNav
                                                .getScreenSize(getActivity()).width
                                                        / 3f;
                                    }
                                    if (isRecordCancled) {
                                        discardRecording();
                                        // xBefore is zeroed so the button animates back only once,
                                        // even if later move events still pass the threshold.
                                        if (xBefore != 0) {
                                            xBefore = 0;
                                            animateRecordButtonBack();
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if (xBefore != 0) {
                                    xBefore = 0;
                                    animateRecordButtonBack();
                                }
                                break;
                        }
                        // Returning true keeps the following move and up events of this gesture
                        // coming to this listener.
                        return true;
                    }

                });
        }

        if (null != recordButton) {
            final GestureDetectorCompat gestureDetector =
                    new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // A double tap already started a recording, so a long press must not
                            // start a second one.
                            if (isCanceling)
                                return; // live audio recording started
                            if (checkRecordPermission()) {
                                // Clears any queued timer reset so it cannot act on the recording
                                // that starts here.
                                timerHandler.removeMessages(MSG_RESET_TIMER);
                                holdingToTalk = true;
                                isCanceling = false;
                                isPendingSend = false;
                                if (!isRecordingVoice) {
                                    switchInputMode(true);
                                }
                                // Code 103 marks the hold-to-talk state of the record button.
                                updateRecordButton(103);
                                startRecording();
                                positionRecordIndicator();
                                // expandIcon is created at the end of setup, so it exists before
                                // any long press can reach this line.
                                expandIcon.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            return false;
                        }
                    });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // isPendingSend drops repeated single taps until the current one has been
                    // handled.
                    if (isPendingSend)
                        return false;
                    isPendingSend = true;
                    // A single tap while a double-tap recording is active ends it and returns to
                    // text input. Otherwise the tap only switches to voice mode.
                    if (isCanceling) {
                        if (isReadOnly) {
                            stopRecording();
                        }
                        holdingToTalk = false;
                        isCanceling = false;
                        isPendingSend = false;
                        switchInputMode(false);
                    } else {
                        switchInputMode(true);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Without record permission the double tap is not consumed and nothing is
                    // recorded.
                    if (!checkRecordPermission()) {
                        return false;
                    }
                    // A second double tap during an active recording stops it instead of starting
                    // a new one.
                    if (isReadOnly) {
                        stopRecording();
                        holdingToTalk = false;
                        isCanceling = false;
                        isPendingSend = false;
                        switchInputMode(false);
                        return true;
                    }
                    timerHandler.removeMessages(MSG_RESET_TIMER);
                    holdingToTalk = false;
                    isCanceling = true;
                    isPendingSend = false;
                    if (!isRecordingVoice) {
                        switchInputMode(true);
                    }
                    // Code 104 marks the double-tap recording state, as opposed to 103 for
                    // hold-to-talk.
                    updateRecordButton(104);
                    startRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                float startX = 0, xBefore = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The resting positions are captured lazily on the first touch, after layout
                    // has run. A value of 0 is taken to mean "not yet captured".
                    if (recordStartX == 0) recordStartX = recordButton.getX();
                    if (recordStartY == 0) recordStartY = containerLayout.getX();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // While a recording is running the down event is ignored, so startX
                            // stays at the point where the current hold began.
                            if (!isReadOnly) {
                                // 移动前X轴位置
                                xBefore = event.getRawX();
                                if (startX == 0)
                                    startX = xBefore;
                                if (presenter != null) {
                                    presenter.setRecording(true);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The input expands and the cancel check runs only while a
                            // hold-to-talk recording is active.
                            if (isReadOnly && holdingToTalk) {
                                // 移动距离偏移量
                                float detX = xBefore - event.getRawX();
                                expandInput(detX);
                                xBefore = event.getRawX();
                                boolean isRecordCancled;
                                if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    // 移动x轴位置超过屏幕三分之一距离
                                    isRecordCancled = (event.getRawX() - startX) > ActivityNav
                                            .getScreenSize(getActivity()).width
                                                    / 3f;
                                } else {
                                    // 移动x轴位置超过屏幕三分之一距离
                                    isRecordCancled = (event.getRawX() - startX) < -ActivityNav
                                            .getScreenSize(getActivity()).width
                                                    / 3f;
                                }
                                if (isRecordCancled) {
                                    discardRecording();
                                    // startX is zeroed so the button animates back only once for
                                    // this gesture.
                                    if (startX != 0) {
                                        startX = 0;
                                        animateRecordButtonBack();
                                    }
                                }
                            }
                            break;
                        // A cancelled gesture ends the hold the same way as lifting the finger.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (holdingToTalk) {
                                // Leaving recording mode is posted 300 ms later instead of being
                                // done here.
                                timerHandler.sendEmptyMessageDelayed(MSG_RESET_RECORDING_MODE,
                                        300);
                                if (startX != 0) {
                                    startX = 0;
                                    animateRecordButtonBack();
                                }
                            }
                            if (!isReadOnly) {
                                if (presenter != null) {
                                    presenter.setRecording(false);
                                }
                            }
                            expandIcon.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    // Every event is also passed to the gesture detector after the switch above.
                    // Long press, single tap and double tap recognition depend on seeing the full
                    // event stream.
                    gestureDetector.onTouchEvent(event);
                    // Always consumes the event so the detector receives the whole gesture.
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
        // The floating record indicator is added to the window's decor view, so it can be drawn
        // above the chat layout. It is 88 dp square and starts hidden.
        expandIcon = new ImageView(getContext());
        expandIcon.setImageResource(R.drawable.chat_action_record);
        expandIcon.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(ThemeManager.getInstance().getBrandColorFilter());
        expandIcon.setBackgroundDrawable(drawable);
        expandIcon.setColorFilter(ThemeManager.getInstance().getIconTint());
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(expandIcon,
                ActivityNav.dpToPx(getActivity(), 88f), ActivityNav.dpToPx(getActivity(), 88f));
        expandIcon.setVisibility(View.GONE);
    }

    private void openFile(BinderFile file) {
        if (presenter != null) {
            presenter.openFile(file, null);
        }
    }

    private void showCancelUploadDialog(final Feed feedEntity) {
        if (feedEntity == null) {
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder =
                new CommonAdapter.DeleteDialogBuilder(getActivity());
        builder.setMessage(AppResources.getString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feedEntity.getObjectId());
        args.putString("itemId", feedEntity.getId());
        builder.setExtras(args);
        dialog = builder.create();
        super.showDialog(dialog, "cancel_uploading_dlg");
    }

    @Override
    public void openWebLink(String binderId) {
        if (!TextUtils.isEmpty(binderId)) {
            URL webUrl = null;
            try {
                webUrl = new URL(binderId);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // If the string is not a valid URL, webUrl stays null and is still passed to openUrl.
            ActivityNav.openUrl(getActivity(), webUrl);
        }
    }

    private boolean isSuccessStatus(FeedVO feedVO) {
        int status = feedVO.getStatus();
        // Statuses 200, 201 and 606 all count as success.
        return status == 200 || status == 201
                || status == 606;
    }

    private void showTodoDetail(Object obj) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((BinderTodo) obj, true);
        }
    }

    @Override
    public void onResourceCopied(UserBinder binder, boolean flag) {
        ActivityNav.showToast(AppResources.getAppContext(), R.string.Copied_Successfully);
        if (!flag) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (conversationDelegate != null
                    && FeatureFlags.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                conversationDelegate.openBinder(binder);
            }
        }
    }

    @Override
    public void updatePendingInvites(int inviteCount) {
        if (mentionPanel != null) {
            // The panel is hidden for zero or negative counts, and its text is then left
            // unchanged.
            mentionPanel.setVisibility(inviteCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (pendingInvitesText != null && inviteCount > 0) {
            // A single invite uses a separate string resource without a count argument.
            if (inviteCount == 1) {
                // Integer.toHexString includes the alpha byte. For example, opaque brand color
                // 0xFF2196F3 gives "#ff2196f3".
                final String colorCode = "#"
                        + Integer.toHexString(ThemeManager.getInstance().getBrandColor());
                pendingInvitesText
                        .setText(String
                                .format(getResources().getString(
                                        R.string.you_have_one_pending_invites_to_approve),
                                        colorCode));
            } else {
                final String colorCode = "#"
                        + Integer.toHexString(ThemeManager.getInstance().getBrandColor());
                final String text = String
                        .format(getResources().getString(
                                R.string.you_have_number_pending_invites_to_approve), colorCode,
                                inviteCount);
                pendingInvitesText.setText(text);
            }
        }
    }

    private void openFirstAttachment(Feed feed, PageMode mode) {
        if (null == feed) {
            return;
        }
        ResourceList resourceList = feed.getResourceList();
        if (resourceList == null || resourceList.isDeleted()) {
            return;
        }
        List<BaseEntity> lResources = resourceList.getResources();
        if (lResources == null || lResources.isEmpty()) {
            return;
        }
        // Opens only the first usable resource. Deleted attachments are skipped. A BinderFile
        // opens as soon as it is reached, because it has no deleted check here.
        for (BaseEntity entity : lResources) {
            if (!(entity instanceof com.belrazo.binder.model.entity.Attachment)) {
                if (entity instanceof BinderFile) {
                    BinderFile attachment = (BinderFile) entity;
                    openBinderFile(feed, mode, attachment);
                    break;
                }
            } else {
                com.belrazo.binder.model.entity.Attachment attachment =
                        (com.belrazo.binder.model.entity.Attachment) entity;
                if (!attachment.isDeleted()) {
                    openAttachment(feed, mode, attachment);
                    break;
                }
            }
        }
    }

    private void setupChatButtons(Bundle savedInstanceState) {
        // Set up the chat buttons fragment
        String reqFrom = "CHAT";
        // After recreation the restored child fragment still holds the old host, so it is removed
        // and a fresh instance is added in its place.
        if (savedInstanceState != null) {
            emojiController = (PendingStore) FragmentUtils
                    .findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (emojiController != null) {
                // clear the old emojiController
                FragmentUtils.removeFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            }
            // get the new emojiController
            emojiController = PendingStore.newInstance((PendingStore.Host) getParentFragment(),
                    getBinderId(), false);
            Bundle args = emojiController.getArguments();
            args.putString("REQUEST_FROM", reqFrom);
            FragmentUtils.addFragment(getChildFragmentManager(), emojiController, args,
                    R.id.layout_chat_buttons);
        } else if (emojiController == null) {
            // get the new emojiController
            emojiController = PendingStore.newInstance((PendingStore.Host) getParentFragment(),
                    getBinderId(), false);
            Bundle args = emojiController.getArguments();
            args.putString("REQUEST_FROM", reqFrom);
            FragmentUtils.addFragment(getChildFragmentManager(), emojiController, args,
                    R.id.layout_chat_buttons);
        } else {
            // The same fragment instance is being reused: the existing child is kept and only its
            // host is re-pointed to the current parent.
            emojiController = (PendingStore) FragmentUtils
                    .findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (emojiController != null) {
                emojiController.setHost((PendingStore.Host) getParentFragment());
            }
        }
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds, boolean isSelf) {
        if (adapter == null) {
            return;
        }
        if (feeds != null && !feeds.isEmpty()) {
            for (Feed feed : feeds) {
                // Matching is by object identity. When the pending voice feed is delivered,
                // recording restarts if a hold or a double-tap session is still active.
                if (null != pendingAudioItem && pendingAudioItem.getFeed() == feed) {
                    if (null != timerHandler) timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holdingToTalk || isCanceling) {
                                startRecording();
                            }
                        }
                    });
                    // Cleared so the restart happens at most once for this pending feed.
                    pendingAudioItem = null;
                }
            }
            // Only the user's own feeds are inserted here, in the order given by the presenter.
            if (isSelf) {
                if (presenter != null && !presenter.isReversed()) {
                    adapter.addFeeds(feeds);
                } else {
                    adapter.addFeedsReversed(feeds);
                }
                adapter.notifyDataSetChanged();
            }

            // Actor updates are sent as one MSG_REFRESH message with arg1 = 1. They are skipped
            // while the presenter is still loading.
            List lActors = new ArrayList<>();
            for (Feed feed : feeds) {
                lActors.add(feed.getActor());
            }
            if (!lActors.isEmpty()) {
                if (presenter == null || !presenter.isLoading()) {
                    Message msg = handler.obtainMessage(MSG_REFRESH, 1, 0, lActors);
                    Bundle bn = new Bundle();
                    msg.setData(bn);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onItemsChanged(List<Actor> actors) {
        UiText.bindActors(chatConfig, actors);
    }

    @Override
    public void onStartRecording(Feed recordingFeed) {
        Log.d(TAG, "startRecording");
        // A null feed leaves every recording state unchanged.
        if (recordingFeed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }
        pendingAudioItem = FeedVO.fromFeed(recordingFeed);
        if (null != pendingAudioItem) {
            // isReadOnly is used as the "recording active" flag by the touch handlers above.
            isReadOnly = true;
            if (flowController != null) {
                flowController.dismiss();
            }
            ImageUtils.keepScreenOn(true, getActivity());
            ChatInputHelper.getInstance().reset();
            // The elapsed time restarts at 0 before the first MSG_RECORDING_TIMER tick is sent.
            recordStartTime = 0;
            timerHandler.sendEmptyMessage(MSG_RECORDING_TIMER);
            if (isDefaultInputStyle()) {
                startBlinkAnimation();
            }
        }
    }

    @Override
    public void setPendingFeed(Feed feed) {
        this.feedEntity = feed;
    }

    private void slideRecordButton(float size) {
        ObjectAnimator mAnimator1 = ObjectAnimator.ofFloat(containerLayout, "x",
                containerLayout.getX(), containerLayout.getX() - size);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mAnimator1);
        // Zero duration makes the move take effect at once, so the layout tracks the finger
        // without lag.
        set.setDuration(0);
        set.start();
    }

    private void setupAddButton(View rootView, boolean isPlayedAudioListening) {
        emojiButton2 = rootView.findViewById(R.id.iv_addbutton);
        // The add button starts disabled and is enabled elsewhere.
        emojiButton2.setEnabled(false);
        emojiButton2.setSelected(isPlayedAudioListening);
        if (!canAddFile()) {
            emojiButton2.setVisibility(View.GONE);
        } else {
            emojiButton2.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_tips_view) && canAddFile()
                && ((Boolean) PrefUtils.getValue(AppResources.getAppContext(), "sharing_content_tips", true)).booleanValue()) {
            // The tips view is shown 100 ms later, after the button has been laid out, so it can
            // be anchored to the button. It appears only while the "sharing_content_tips"
            // preference is still true.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareTips(emojiButton2);
                }
            }, 100);
        }

        View.OnClickListener onClickListener = null;
        if (presenter.isTwoFactorDisabled()) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(v, null);
                    }
                }
            };
        } else {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // 2FA is requested only when the button is not selected. When it is selected,
                    // the toolbar and panel are toggled directly.
                    if (chatController != null && chatController.get2FAActionListener() != null
                            && !emojiButton2.isSelected()) {
                        chatController.get2FAActionListener().onAction(emojiButton2, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: "
                                        + "result = {}", result);
                                // The panel opens only on a positive 2FA result. On error nothing
                                // is toggled.
                                if (result) {
                                    toggleToolbar();
                                    toggleEmojiPanel();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "ChatFragment add file 2FA: onError() called with: "
                                        + "errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                            }
                        });
                    } else {
                        Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");
                        toggleToolbar();
                        toggleEmojiPanel();
                    }
                }
            };
            // When 2FA applies, the emoji panel is toggled once during setup, before any click.
            toggleEmojiPanel();
        }

        emojiButton2.setOnClickListener(onClickListener);
    }
}
