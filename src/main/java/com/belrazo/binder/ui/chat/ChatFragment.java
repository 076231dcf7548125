package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.card.MaterialCardView;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.feature.base.BaseFragment;
import com.belrazo.binder.feature.info.BinderInfoFragment;
import com.belrazo.binder.feature.pending.PendingStore;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AppPreferences;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.files.signature.SignatureFileListFragment;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.vo.ItemAction;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FeedWidget;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatAdapterBase.OnItemActionListener, View.OnTouchListener,
        FlowHost.FlowListener, EmojiPanel.EmojiListener, EmojiAdapter.EmojiClickListener,
        ChatLoadingHelper.Callback, ChatHeaderListener.Callback {
    private final static String TAG = "chat_fragment";

    private final static int MSG_TIMER = 0;
    private final static int MSG_LOAD_MORE_HISTORY = 2;
    private final static int MSG_CANCEL_RECORDING = 3;
    private final static int MSG_CANCEL_RECORDING_UI_ONLY = 4;

    /**
     * 60 * 1000 - 200 = 59800 ms, one 200 ms timer tick short of a full minute, so the tick that
     * stops the recording comes before the 60 second mark.
     */
    private final static int MAX_RECORDING_TIME = 60 /* seconds */
            * 1000 - 200;

    private LinearLayout emojiPanel;

    private FlowHost flowController;

    ListView listView;
    ChatBinding adapter;

    private RelativeLayout containerLayout;

    /** Feed item which is currently being edited */
    private Feed editingMessage = null;
    private String draftText = null;

    private float recordStartX = 0, recordStartY = 0;

    private ImageView expandIcon;
    private int[] locationBuffer = new int[2];
    private TextView titleText;
    private TextView subtitleText;
    private ImageView recordDotView;
    private AlphaAnimation fadeAnimation;

    private ImageButton recordButton;
    private boolean holdingToTalk;
    private BrandingImageButton emojiButton2;
    private CheckableImageButton attachButton;
    private FeedWidget recordTimerController;
    private EmojiconAutoMentionedTextView inputEditText;
    private MaterialCardView cardView;
    private TextView unreadBadgeText;
    private LinearLayout unreadBadgeLayout;

    private View emptyView;
    private View activeTransactionsView;
    private View pendingDocumentsHolder;
    private View mentionPanel;
    private LinearLayout toolbarLayout;
    private LinearLayout attachLayout;

    private FlexibleRichTextView richTextView;
    private View placeholderView;
    private int chatOption = 2;

    private boolean isCanceling = false;
    private boolean isPendingSend = false;
    /**
     * Start time of the current recording, used to calculate its duration
     */
    private long recordStartTime = 0L;

    private float downY;

    /** Voice clip item the current recording is uploaded for */
    private FeedVO pendingAudioItem;

    private boolean isReadOnly;

    /** local unread count, used when the adapter reports none */
    private int fallbackUnread = 0;

    private PendingStore emojiController;

    private ChatConfig chatConfig2;

    /**
     * All timer, history and cancel messages are handled here by their "what" code, on the thread
     * whose looper this handler was created with.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_MORE_HISTORY: {
                    ((ChatPresenter) presenter).loadMore(true);
                    break;
                }
                case MSG_TIMER: {
                    // The first tick after a reset sets the start time, so the duration counts
                    // from the first tick.
                    long now = System.currentTimeMillis();
                    if (recordStartTime == 0) {
                        recordStartTime = now;
                    }

                    long duration = now - recordStartTime;
                    // At or past 59800 ms the recording is stopped. In the non-default input style
                    // the timer popup is dismissed first.
                    if (duration >= MAX_RECORDING_TIME) {
                        if (!isDefaultInputStyle()) {
                            recordTimerController.dismiss();
                        }
                        stopRecording();
                    } else { // keep recording
                        // The tick only reschedules itself while isReadOnly is true. stopRecording
                        // and discardRecording clear that flag, which ends the loop.
                        if (isReadOnly) {
                            if (isDefaultInputStyle() && subtitleText != null) {
                                subtitleText.setText(d.a.a.a.a.g.a_2.b(duration, "m:ss"));
                            }

                            // recursive check recording status and update the UI
                            Message delayMsg = obtainMessage(MSG_TIMER);
                            // The UI is refreshed every 200 ms, which is the tick
                            // MAX_RECORDING_TIME is trimmed by.
                            sendMessageDelayed(delayMsg, 200);
                        }
                    }
                    break;
                }
                case MSG_CANCEL_RECORDING: {
                    // Any queued duplicate cancel is dropped so a burst of cancel requests resets
                    // the state only once.
                    timerHandler.removeMessages(MSG_CANCEL_RECORDING);
                    holdingToTalk = false;
                    isCanceling = false;
                    isPendingSend = false;
                    if (!holdingToTalk && !isCanceling) switchInputMode(false);
                    break;
                }
                case MSG_CANCEL_RECORDING_UI_ONLY: {
                    timerHandler.removeMessages(MSG_CANCEL_RECORDING_UI_ONLY);
                    // While a cancel is in progress, a UI-only cancel is ignored and leaves the
                    // state as it is.
                    if (isCanceling) { // ignore
                        return;
                    }

                    // The recorder is stopped only if a recording is still marked active.
                    // Otherwise only the input UI is reset.
                    if (isReadOnly) {
                        stopRecording();
                    }

                    holdingToTalk = false;
                    isCanceling = false;
                    isPendingSend = false;
                    switchInputMode(false);
                    break;
                }
            }
        }
    };

    private void animateRecordButtonBack() {
        // This is the offset of the button from where the press started, and the slide animation
        // undoes it.
        float originX = recordButton.getX() - recordStartX;
        float originY = containerLayout.getX() - recordStartY;
        animateSlide(originX, originY);

        List<Animator> items = new ArrayList<>();
        ObjectAnimator changeConstraintTranslationX = ObjectAnimator.ofFloat(recordButton,
                    "scaleX", 1.0f, 1f);
        items.add(changeConstraintTranslationX);

        ObjectAnimator changeConstraintTranslationY = ObjectAnimator.ofFloat(recordButton,
                    "scaleY", 1.0f, 1f);
        items.add(changeConstraintTranslationY);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(items);
        set.setDuration(500);
        set.start();

        positionRecordIndicator();
        // restore to default state
        expandIcon.setVisibility(View.GONE);
    }

    private boolean isControllerReady() {
        return presenter != null && ((ChatPresenter) presenter).isReady();
    }

    private void clearComposeState() {
        // This does nothing unless an existing message is being edited.
        if (editingMessage == null) {
            return;
        }
        setEditMode(false);
        updateInputVisibility(false);

        editingMessage = null;
        draftText = null;

        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // This needs an attached activity, since getActivity() is dereferenced here.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content)
                .getWindowToken(), 0);
    }

    /**
     * Requests the record audio permission and checks it
     * @return true if granted or false
     */
    private boolean checkRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        } else {
            // The request is made first and the current state is checked right away. The returned
            // value reflects the permission as it is now, not the user's answer to any dialog this
            // request opens.
            mPermissionHelper.requestPermission(activity, 20190, null);
            return PermissionHelper.hasPermission(activity, Manifest.permission.RECORD_AUDIO);
        }
    }

    private void discardRecording() {
        Log.d(TAG, "discardRecording");

        AudioRecorder.getInstance().stop(true);

        // The window's recording mode is only cleared when a flow controller exists and is not
        // running.
        if (flowController == null || flowController.isRunning()) {
            ;
        } else {
            ImageUtils.setRecordingMode(false, getActivity());
        }

        isReadOnly = false;
        pendingAudioItem = null;

        holdingToTalk = false;
        isCanceling = false;
        isPendingSend = false;
        switchInputMode(false);
        setMentionVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }

        // The same "UserBinderVO" argument key is read by getUserBinder. Both methods return null
        // when the argument is absent.
        ChatItemVo binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (binderVO != null) {
            return binderVO.getBinder().getId();
        } else {
            return null;
        }
    }

    /**
     * @return number of list rows, header views included
     */
    final int getListItemCount() {
        // This returns 0 when either the adapter or the list view is missing.
        return (adapter != null && listView != null)
                ? adapter.getCount() + listView.getHeaderViewsCount() : 0;
    }

    private Binder3 getUserBinder() {
        if (getArguments() == null) {
            return null;
        }

        ChatItemVo binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (binderVO != null) {
            return binderVO.getBinder();
        } else {
            return null;
        }
    }

    private ChatConfig.InputLayout getInputLayoutStyle() {
        ChatConfig.InputLayout layoutStyle = ChatConfig.InputLayout.STYLE_DEFAULT;

        if (chatConfig2 != null) {
            layoutStyle = chatConfig2.getInputLayout();
        }

        return layoutStyle;
    }

    private boolean canAddFile() {
        boolean canAddFile = true;

        if (chatConfig2 != null) {
            canAddFile = chatConfig2.isAddFileEnabled();
        }

        // A file can be added only when the presenter exists, the presenter allows it and the chat
        // config allows it.
        return presenter != null && ((ChatPresenter) presenter).isAddFileAllowed() && canAddFile;
    }

    private boolean canRecordVoice() {
        boolean canRecord = true;
        // With no group manager, voice messages are allowed by default. The chat config can only
        // narrow that permission, never widen it.
        if (CoreSession.getInstance().getGroupManager() != null) {
            canRecord = CoreSession.getInstance().getGroupManager().isVoiceMessageAllowed();
        }

        if (chatConfig2 != null) {
            canRecord = canRecord && chatConfig2.isVoiceMessageEnabled();
        }

        return canRecord;
    }

    private void hidePendingDocumentsHolder() {
        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility(View.GONE);
        }
    }

    private void hideMentionPanel() {
        if (mentionPanel != null) {
            mentionPanel.setVisibility(View.GONE);
        }
    }

    private void hideActiveTransactionsView() {
        if (activeTransactionsView != null) {
            activeTransactionsView.setVisibility(View.GONE);
        }
    }

    private void initFlowController() {
        if (flowController == null) {
            flowController = new FlowHost(this);
        }
    }

    private boolean isDefaultInputStyle() {
        return (ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayoutStyle());
    }

    private void toggleEmojiPanel() {
        if (emojiPanel == null || emojiButton2 == null) {
            return;
        }

        // The keyboard is hidden before the panel is shown. The emoji and attach panels are kept
        // mutually exclusive.
        ActivityNav.hideKeyboard(inputEditText.getContext(), inputEditText);

        if (emojiButton2.isSelected()) {
            inputEditText.requestFocus();
            emojiPanel.setVisibility(View.VISIBLE);
            if (attachLayout != null && attachButton != null && attachButton.isChecked()) {
                attachButton.setChecked(false);
                attachLayout.setVisibility(View.GONE);
            }
        } else {
            emojiPanel.setVisibility(View.GONE);
            if (emojiController != null) {
                emojiController.onPanelClosed();
            }
        }
    }

    private void toggleAttachPanel() {
        if (attachLayout == null || attachButton == null) {
            return;
        }

        // Opening the attach panel hides the keyboard and closes the emoji panel. Closing it
        // brings the keyboard back.
        if (attachButton.isChecked()) {
            ActivityNav.hideKeyboard(inputEditText.getContext(), inputEditText);
            inputEditText.requestFocus();
            attachLayout.setVisibility(View.VISIBLE);
            if (emojiPanel != null && emojiButton2 != null && emojiButton2.isSelected()) {
                emojiButton2.setSelected(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else {
            ActivityNav.showKeyboard(inputEditText.getContext(), inputEditText);
            attachLayout.setVisibility(View.GONE);
        }
    }

    private void enableChatMode() {
        if (adapter != null) {
            adapter.setMode(ChatAdapterBase.Mode.CHAT);
            adapter.notifyDataSetChanged();
        }
    }

    private void enableNoneMode() {
        if (adapter != null) {
            adapter.setMode(ChatAdapterBase.Mode.NONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void startRecording() {
        Log.d(TAG, "preStartRecording");

        AudioRecorder.getInstance().prepare();
        String absPath = AudioRecorder.getInstance().getRecordAbsPath();
        // A null path is only logged here and is still passed on to prepareRecording.
        if (absPath == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        setMentionVisible(true);

        if (presenter != null) {
            ((ChatPresenter) presenter).prepareRecording(absPath);
        }
    }

    private void hideKeyboard() {
        inputEditText.clearFocus();
        ActivityNav.hideKeyboard(getActivity(), inputEditText);
    }

    private void restoreDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        // The key is "C_" followed by the binder id, for example "C_b1" for binder "b1". The key
        // is removed after it is read, so a draft is restored only once.
        String key = String.format("C_%s", binderId);
        String draft = AppPreferences.getString(key, null);

        if (inputEditText != null && !TextUtils.isEmpty(draft)) {
            inputEditText.setText(draft);
        }
        AppPreferences.remove(key);
    }

    private void saveDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())) {
            // No draft is saved while an existing message is being edited. An empty input also
            // saves nothing.
            if (editingMessage == null) {
                String key = String.format("C_%s", binderId);
                AppPreferences.putString(key, inputEditText.getText().toString());
            }
        }
    }

    private void positionRecordIndicator() {
        recordButton.getLocationInWindow(locationBuffer);

        // The width and height are halved in integer arithmetic, so an odd size such as 41 gives
        // 20, not 20.5.
        float viewX = locationBuffer[0] + recordButton.getWidth() / 2;
        float viewY = locationBuffer[1] + recordButton.getHeight() / 2;

        // centre the indicator on the record button
        float x = viewX - expandIcon.getWidth() / 2.0f;
        float y = viewY - expandIcon.getHeight() / 2.0f;
        expandIcon.setTranslationX(x);
        expandIcon.setTranslationY(y);
    }

    private void openFilePicker() {
        Bundle bundle = getArguments();
        ActivityNav.startFragment(getContext(), ChatNavigator.getHostClass(8),
                SignatureFileListFragment.class, bundle);
    }

    private void openMediaPicker() {
        Bundle bundle = getArguments();
        ActivityNav.startFragment(getContext(), ChatNavigator.getHostClass(8),
                MediaPickerFragment.class, bundle);
    }

    private void startBlinkAnimation() {
        // The dot fades from 1 to 0 over 500 ms and back again, a one second blink that repeats
        // until it is cancelled.
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        recordDotView.startAnimation(fadeAnimation);
    }

    private void openBinderInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("binderId", getBinderId());
        ActivityNav.startFragment(getContext(), ChatNavigator.getHostClass(8),
                BinderInfoFragment.class, bundle);
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        AudioRecorder.getInstance().stop(false);

        if (flowController == null || flowController.isRunning()) {
            ;
        } else {
            ImageUtils.setRecordingMode(false, getActivity());
        }

        // The flag is cleared before the upload so that the timer loop stops rescheduling itself.
        isReadOnly = false;
        uploadRecording2();

        setMentionVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        // scroll to the last item
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    private void resetFlowController() {
        if (flowController != null) {
            flowController.release();
        }

        // The recording mode is cleared even when no flow controller exists.
        ImageUtils.setRecordingMode(false, getActivity());
    }

    private void applyInputMode() {
        // chatOption selects the hint and the indicator: 0 for a to-do, 1 for silent, 2 for
        // normal, and 2 is the default. Case 1 leaves the drawable padding unchanged.
        switch (chatOption) {
            case 0: // to-do
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                        AppResources.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                    inputEditText.setCompoundDrawablePadding(ActivityNav.dpToPx(getActivity(), 4.0f));
                }
                break;
            case 1: // silent
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                        AppResources.getDrawable(R.drawable.chat_silent_indicator), null, null, null);
                }
                break;
            case 2: // normal
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    inputEditText.setCompoundDrawablePadding(0);
                }
                break;
        }
    }

    private void updateUnreadIndicator2() {
        if (presenter != null && !((ChatPresenter) presenter).canShowUnreadIndicator()) {
            return;
        }
        if (listView != null && unreadBadgeLayout != null && adapter != null) {
            int unreadPosition = adapter.getUnreadPosition();
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // The unread marker counts as visible when it lies within the first and last visible
            // rows, both included.
            boolean unreadVisible = (unreadPosition >= first && unreadPosition <= last);
            if (!unreadVisible) {
                int unreadCount = adapter.getUnreadCount();
                // A negative count means the adapter has none, so the local fallback count is used
                // instead.
                if (unreadCount < 0) {
                    unreadCount = fallbackUnread;
                }
                if (unreadCount > 0) {
                    unreadBadgeLayout.setVisibility(View.VISIBLE);
                    unreadBadgeText.setText(getString(R.string._Unread_Messages, unreadCount));
                    // The tag keeps the numeric count alongside the formatted text.
                    unreadBadgeText.setTag(unreadCount);
                } else {
                    unreadBadgeLayout.setVisibility(View.GONE);
                }
            } else {
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        } else {
            Log.e(TAG, "updateUnreadIndicator(), no instances");
        }
    }

    private void uploadRecording2() {
        /**
         * read the audio meta from local file, before uploading
         */
        String absPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(absPath)) {
            return;
        }

        // These early returns skip both the upload and discardRecording.
        if (pendingAudioItem == null || getActivity() == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fis = null;
        long durationMs = 0;
        try {
            fis = new FileInputStream(absPath);
            retriever.setDataSource(fis.getFD());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // An empty duration counts as 0. A malformed value throws, which is caught below, and
            // the method returns without uploading.
            durationMs = d.a.a.a.a.e_2.a((CharSequence) duration) ? 0 : Long.parseLong(duration);
        } catch (Throwable tr) {
            Log.e(TAG, "uploadRecording()", tr);
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            retriever.release();
        }

        // upload
        double duration = durationMs / (double) DateUtils.SECOND_IN_MILLIS;
        if (duration > 0.8) {
            if (presenter != null) {
                ((ChatPresenter) presenter).uploadAudio(
                        pendingAudioItem.getEntity(),
                        absPath, durationMs,
                        getActivity().getString(R.string.Audio));
            }
            // The item is set back to normal right after the upload is requested.
            setItemAction(pendingAudioItem, ItemAction.NORMAL);
        } else {
            discardRecording();
        }
    }

    public void openBinderFromArgs() {
        if (isDetached()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20150,
            new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(int requestCode) {
                    Binder3 binder = null;
                    // The argument is removed once it has been read, so each binder passed this
                    // way is opened only once. This relies on getArguments() being non-null here.
                    if (getArguments().containsKey("extra_open_in_binder")) {
                        binder = ((ChatItemVo) Parcels.unwrap(
                                getArguments().getParcelable("extra_open_in_binder"))).getBinder();
                        getArguments().remove("extra_open_in_binder");
                    }
                    if (presenter != null && binder != null) {
                        ((ChatPresenter) presenter).openInBinder(binder);
                    }
                }
            });
    }

    public boolean handleBackPressed() {
        // An open panel is closed with performClick so that its toggle logic runs. Returning true
        // tells the caller the back press was consumed.
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE
                && emojiButton2 != null && emojiButton2.isSelected()) {
            emojiButton2.performClick();
            return true;
        }
        if (attachLayout != null && attachLayout.getVisibility() == View.VISIBLE
                && attachButton != null && attachButton.isChecked()) {
            attachButton.performClick();
            return true;
        }
        return false;
    }

}
