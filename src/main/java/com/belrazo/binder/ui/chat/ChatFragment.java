package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.card.MaterialCardView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.auth.BinderInteractor.BinderLoadListener;
import com.belrazo.binder.base.utils.ListHelper;
import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.core.addfile.PendingStore;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.contact.ContactDetailsFragment;
import com.belrazo.binder.core.data.ChatLoader;
import com.belrazo.binder.common.event.BinderActionEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.meet.MeetLauncher;
import com.belrazo.binder.core.binders.select.SelectBinderFragment;
import com.belrazo.binder.core.select.folder.SelectFolderFragment;
import com.belrazo.binder.service.sender.FileSender;
import com.belrazo.binder.feature.info.BinderInfoFragment;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.ImageEntity;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ReferenceFolder;
import com.belrazo.binder.model.entity.ResourceList;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.BBCodeLink;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.conversation.ConversationItem;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.files.signature.SignatureFileListFragment;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.flow.FlowItemViewHolder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.AdapterUtil;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.CommentHelper;
import com.belrazo.binder.ui.util.ContactSaver;
import com.belrazo.binder.ui.util.FileOpener;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.NavigationHelper;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.UiHelper;
import com.belrazo.binder.ui.util.UiText;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.vo.ItemAction;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FeedWidget;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.core.GroupManager;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import ezvcard.VCard;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Chat screen for one binder. It routes input-bar clicks, confirmation-dialog results, touch and
 * focus events, and lifecycle steps to a ChatPresenter. Both event buses are registered in
 * onCreate and unregistered in onDestroy, so those two methods must stay paired.
 * <p>
 * Chat screen fragment. The presenter is created in setBinder, so every presenter call below
 * null-checks it first. Until a BinderActionEvent arrives, input actions are ignored.
 * <p>
 * The fragment used to display the chat.
 * <p>
 * Displays a chat session.
 * </p>
 * <p>
 * The class of chat message fragment.
 * <p>
 * Chat screen fragment. It is the view for ChatPresenter and the listener for list-item actions,
 * flows, emoji, loading and the chat header. The presenter may be null before attach or after
 * detach, so most presenter calls are guarded.
 */
public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatAdapterBase.ItemListener, View.OnTouchListener,
        FlowHost.FlowListener, EmojiPanel.EmojiListener, EmojiAdapter.EmojiClickListener,
        ChatLoadingHelper.Callback, ChatHeaderListener.Callback {
    private final static String TAG = "chat_fragment";

    /**
     * Message codes for timerHandler. Constants declared further down reuse the same numbers:
     * MSG_RECORDING_TIMER is 0, MSG_RESET_TIMER is 3 and MSG_RESET_RECORDING_MODE is 4. A message
     * sent or removed under either name therefore reaches the same case of handleMessage, and
     * changing one number without its twin splits behaviour that is now joined.
     */
    private final static int MSG_TIMER = 0;
    private final static int MSG_LOAD_MORE_HISTORY = 2;
    private final static int MSG_CANCEL_RECORDING = 3;
    private final static int MSG_CANCEL_RECORDING_UI_ONLY = 4;

    /**
     * 60 × 1000 − 200 = 59 800 ms. The timer ticks every 200 ms, so the first tick that measures
     * at least 59 800 ms stops the recording, which keeps a clip just under one minute.
     */
    private final static int MAX_RECORDING_TIME = 60 /* seconds */
            * 1000 - 200;

    /**
     * Container that setupChatButtons fills with the PendingStore child fragment
     * (R.id.layout_chat_buttons). toggleEmojiPanel shows it while emojiButton2 is selected and
     * hides it otherwise. Opening it through the toggle closes attachLayout, and opening
     * attachLayout closes it.
     */
    private LinearLayout emojiPanel;

    /**
     * Created on first use by showFlow, released by resetFlowController and destroyed in
     * onDestroy. While it reports isRunning, stopRecording and discardRecording leave the
     * keep-screen-on flag set.
     */
    private FlowHost flowController;

    /**
     * Header views (the chat header and the empty header) sit before the adapter rows and
     * footerView after them, so a list position equals the adapter position plus
     * getHeaderViewsCount.
     */
    ListView listView;
    /**
     * Same object as chatBinding. setBinder replaces it and onDestroy sets it to null, which is
     * why most callbacks test it before use.
     */
    ChatBinding adapter;

    private RelativeLayout containerLayout;

    /** Feed item which is currently being edited */
    private Feed editingMessage = null;
    /**
     * Text put into the input when an edit began. The save click compares the current text with
     * it, and an unchanged text ends the edit without sending anything.
     */
    private String draftText = null;

    /**
     * Filled on the first touch of the record button: recordStartX takes the button's x and
     * recordStartY takes containerLayout's x, so both are horizontal positions.
     * animateRecordButtonBack moves both views back to them. A stored 0 counts as not yet
     * captured.
     */
    private float recordStartX = 0, recordStartY = 0;

    private ImageView expandIcon;
    /**
     * Reused by positionRecordIndicator for getLocationInWindow, so no array is allocated on each
     * move event.
     */
    private int[] locationBuffer = new int[2];
    private TextView titleText;
    private TextView subtitleText;
    private ImageView recordDotView;
    /**
     * Blinking alpha animation on recordDotView, started by startBlinkAnimation in the default
     * input style and cancelled when a recording stops or is discarded.
     */
    private AlphaAnimation fadeAnimation;

    /**
     * Assigned in setupVoiceButton, which onViewCreated calls before it enables and tints the
     * button; which listeners it gets depends on the input style.
     */
    private ImageButton recordButton;
    /**
     * True while a long-press recording is held. The release path queues the UI-only cancel only
     * when it is set, and onFeedsUpdated restarts recording for a press that is still held.
     */
    private boolean holdingToTalk;
    /**
     * The add button (R.id.iv_addbutton). Its selected state decides whether toggleEmojiPanel
     * shows emojiPanel. It starts disabled until updateToolbar enables it, and its state is saved
     * as ToolbarState.
     */
    private BrandingImageButton emojiButton2;
    /**
     * Button R.id.iv_emoji. Its checked state decides whether toggleAttachPanel shows
     * attachLayout, the container that setupEmojiconFragment fills with the EmojiAdapter fragment.
     */
    private CheckableImageButton attachButton;
    /**
     * Popup shown while the classic hold-to-talk button is pressed. The timer dismisses it when
     * the time limit ends a recording in that style.
     */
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
    /**
     * Input mode. The values 0, 1 and 2 pick the hint and icon in applyInputMode and the send call
     * in sendMessage. It is saved as chat_option and restored in onCreate, and every sendMessage
     * and resetChatOption puts it back to 2.
     */
    private int chatOption = 2;

    /**
     * Set by a double tap, which starts a recording that runs until another tap or double tap.
     * While it is set, a long press is ignored and the delayed UI-only cancel from a hold release
     * does nothing.
     */
    private boolean isCanceling = false;
    /**
     * Set by a single tap on the record button, and a second single tap is ignored while it stays
     * set. switchInputMode(true) reads it to show titleText and to schedule the return to text
     * mode three seconds later.
     */
    private boolean isPendingSend = false;
    /**
     * Start time of the current recording, used to calculate its duration
     */
    private long recordStartTime = 0L;

    /**
     * Touch-down y on the list; onTouch measures vertical movement from it.
     */
    private float downY;

    /** Voice clip item the current recording is uploaded for */
    private FeedVO pendingAudioItem;

    /**
     * True from onStartRecording until stopRecording or discardRecording, and reset in
     * onViewCreated. The timer ticks, the touch handlers, onPause and onAvatarLongClick read it as
     * the sign that a recording is running.
     */
    private boolean isReadOnly;

    /** local unread count, used when the adapter reports none */
    private int fallbackUnread = 0;

    /**
     * PendingStore child fragment in layout_chat_buttons. setupChatButtons creates or reattaches
     * it, and toggleEmojiPanel calls onPanelClosed on it whenever the panel hides.
     */
    private PendingStore emojiController;

    /**
     * Config of the ChatControllerImpl registered under this binder's id, or null when there is
     * none. getInputLayoutStyle, canAddFile, canRecordVoice and the view setup fall back to
     * defaults when it is null.
     */
    private ChatConfig chatConfig2;

    /**
     * Handles load-more and voice-recording messages. It uses the no-argument Handler constructor,
     * so it runs on the Looper of the thread that creates the fragment.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the pull-to-refresh listener, and asks the presenter for older feeds.
                // onDestroyView removes any that are still queued.
                case MSG_LOAD_MORE_HISTORY: {
                    presenter.loadMore(true);
                    break;
                }
                case MSG_TIMER: {
                    long now = System.currentTimeMillis();
                    // onStartRecording sets recordStartTime to 0 before it sends the first tick,
                    // so that tick fixes the start time and measures a duration of 0.
                    if (recordStartTime == 0) {
                        recordStartTime = now;
                    }

                    long duration = now - recordStartTime;
                    // Example: a recording started at 10 000 ms is stopped by the tick at 69 800
                    // ms, which measures 59 800. The tick before it, at 69 600 ms, measures 59 600
                    // and keeps recording.
                    if (duration >= MAX_RECORDING_TIME) {
                        // Only the classic style shows recordTimerController, so only that style
                        // has a popup to dismiss.
                        if (!isDefaultInputStyle()) {
                            recordTimerController.dismiss();
                        }
                        stopRecording();
                    } else { // keep recording
                        // The tick posts itself again every 200 ms only while a recording runs.
                        // Once stopRecording or discardRecording clears isReadOnly, the next tick
                        // does not post another and the chain ends.
                        if (isReadOnly) {
                            if (isDefaultInputStyle() && subtitleText != null) {
                                subtitleText.setText(d.a.a.a.a.g.a_2.b(duration, "m:ss"));
                            }

                            // recursive check recording status and update the UI
                            Message delayMsg = obtainMessage(MSG_TIMER);
                            sendMessageDelayed(delayMsg, 200);
                        }
                    }
                    break;
                }
                case MSG_CANCEL_RECORDING: {
                    // Queued three seconds after a single tap puts the input into voice mode
                    // without recording. Both flags are cleared just before the test, so the input
                    // always goes back to text mode here.
                    timerHandler.removeMessages(MSG_CANCEL_RECORDING);
                    holdingToTalk = false;
                    isCanceling = false;
                    isPendingSend = false;
                    if (!holdingToTalk && !isCanceling) switchInputMode(false);
                    break;
                }
                case MSG_CANCEL_RECORDING_UI_ONLY: {
                    // Queued 300 ms after a long press is released, under the name
                    // MSG_RESET_RECORDING_MODE. A double-tap recording ignores it. A running
                    // recording is stopped and uploaded before the input returns to text mode.
                    timerHandler.removeMessages(MSG_CANCEL_RECORDING_UI_ONLY);
                    if (isCanceling) { // ignore
                        return;
                    }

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

    /**
     * Load-more footer placed after the adapter rows. Its list position equals getListItemCount,
     * which the scroll listener uses to detect the bottom, and isScrolledToEnd checks whether it
     * is the last child.
     */
    private View footerView;
    private float downX;
    /**
     * Set in onTouch once a touch on the list moves past the slop; cleared on down and on up.
     */
    private boolean isComposing;

    /**
     * Typing-indicator handler, created in onViewCreated. onFeedsUpdated and postCallFeedMessage
     * post to it, so both rely on the view having been created.
     */
    private Handler handler;
    /**
     * Actors shown as typing, each mapped to the timestamp of their last signal. The typing
     * handler and onDestroy lock on the fragment around it.
     */
    private Map<Actor, Long> entitySequences = new HashMap<>();
    /**
     * Time of the last typing report sent to the presenter. sendMessage resets it to 0, so the
     * next keystroke reports again at once.
     */
    private long lastTypingTime = 0L;
    private ChatControllerImpl chatController;
    /**
     * Obtained with the activity as its scope, so it is kept across fragment recreation within
     * that activity. setBinder fetches it again for the new binder.
     */
    private ChatClientPendingViewModel pendingViewModel;
    private BrandingImageButton brandingButton;

    /**
     * Targets for pickAttachment, which acts on the first non-null of pendingMessageVo,
     * pendingFile and currentFile and clears that one when a result arrives. The context-menu
     * cases set one of them before calling it.
     */
    private FeedVO pendingMessageVo = null;
    private BinderFile pendingFile = null;
    private Attachment currentFile = null;
    private View contentView;
    private View overlayView;

    /**
     * Binder on screen. setBinder replaces it; it is read when a missed-call button is tapped and
     * when the direct-conversation overlay is hidden.
     */
    private Binder3 binder;
    private ChatLoadingHelper chatLoadingHelper;

    /**
     * onCreate gives chatLoader, mentionAdapter and chatConfig the same ChatLoader. The members
     * bound by updateMentionList and onItemsChanged, the mention suggestions and the members used
     * by parseMentions are therefore one set of data.
     */
    private ChatLoader chatConfig;
    /**
     * Only showCancelUploadDialog stores a dialog here. updateItems dismisses it once the upload
     * it refers to arrives as a server feed.
     */
    private CommonAdapter dialog;
    /**
     * Used by onTouch as a movement slop in pixels: a move of more than 20 px on either axis
     * counts as a drag.
     */
    private static int pageSize = 20;
    /**
     * Feed to scroll to once it is in the list. It comes from the BinderFeedVO argument in
     * onCreate, from setPendingFeed or from scrollToFeed, and scrollToFeed clears it when it finds
     * the row.
     */
    private Feed feedEntity = null;

    private SwipeRefreshLayout refreshLayout;
    private TextView newMessageBadgeText;
    private LinearLayout newMessageBadgeLayout;

    private LinearLayout chatFragmentLayout;
    private TextView typingIndicatorText;
    private View editChatLayout;
    private TextView editSaveText;
    private LinearLayout inputContainer;
    private RelativeLayout sendLayout;
    /**
     * How long a typer stays listed without a new signal. A clear is scheduled this long after
     * each recording signal, and the next signal drops an entry older than this.
     */
    private static final int DELAY_TIME_FOR_CLEAR_TYPING_STATE = 7000;
    /**
     * Codes for the typing handler. MSG_REFRESH further down is also 1, so the refresh that
     * onFeedsUpdated sends runs the show case with arg1 1.
     */
    private static final int MSG_SHOW_TYPING_INDICATOR = 1;
    private static final int MSG_CLEAR_TYPING_INDICATOR = 2;

    private ImageView closeInviteButton;

    private ImageView closeDocNotificationButton;

    private ImageView closeTransactionButton;


    private TextView dateText;

    private ProgressBar binderLoadingBar;

    private View acdStatusLayout;


    private FlexibleRichTextView pendingInvitesText;

    private FlexibleRichTextView pendingDocumentsText;

    private FlexibleRichTextView activeTransactionsText;

    private Button holdToTalkButton;

    private View inputTextLayout;


    private View callView;

    private ChatHeaderListener acdStatusController;

    private View pendingClientLayout;


    /**
     * Side padding last applied for wide layouts. The layout listener compares against it, so the
     * padding and the adapter redraw happen only when the offset changes.
     */
    private int lastPaddingOffset = 0;

    /**
     * Unread count read from the binder in onCreate when no target feed is given. The unread badge
     * uses it to size a load when the first unread row is not loaded yet.
     */
    private int fallbackUnreadCount = 0;

    /**
     * Set by the unread badge when it has to load older feeds. onFeedsLoaded consumes it to jump
     * to the first unread row after the prepend.
     */
    private boolean scrollToUnread = false;

    /**
     * Set by the new-message banner. setListItems scrolls to the bottom when the reloaded list
     * arrives, then clears it.
     */
    private boolean pendingScrollToBottom = false;
	private ChatLoader chatLoader;
	/**
	 * True while the input shows the voice controls, not only while a recording runs. A long press
	 * or double tap enters voice mode first when it is false, and the classic record button flips
	 * on it.
	 */
	private boolean isRecordingVoice = false;
	private View placeholderView2;

    /**
     * Tag of the description editor dialog. onActivityCreated looks the dialog up by the same
     * literal to hand the new presenter to a dialog restored after recreation.
     */
    private static final String TAG_MODIFY_DESCRIPTION = "descriptionEditor";
    private LinearLayout contentLayout;
    private View emptyHeaderView;

    private boolean isSending = false;

    /**
     * Guards the empty header that updateUserRelationPending adds, so it is added once and removed
     * once.
     */
    private boolean headerAdded = false;

    /**
     * EmojiAdapter child fragment in layout_emojicon; created on a fresh start and found again
     * after recreation.
     */
    private EmojiAdapter emojiconFragment;
    /**
     * MSG_REFRESH goes to the typing handler; the other three go to timerHandler, under the
     * numbers of the recording constants declared above.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_RESET_TIMER = 3;
    private static final int MSG_RESET_RECORDING_MODE = 4;
    private static final int MSG_RECORDING_TIMER = 0;

    private ConversationItem conversationDelegate;
    private ChatLoader               mentionAdapter;
    /**
     * Makes onMentionTriggered fire once per stretch of non-empty input that contains '@'. It is
     * cleared when the text becomes empty.
     */
    private boolean                  mentionTriggered       = false;

    private int                      pendingState           = 0;

    /**
     * startTextEdit resets the chat option only when this is 0; it starts at 2.
     */
    private int pageMode = 2;

    ChatBinding chatBinding;
    /**
     * Sum of the counts shown in the new-message banner. setUnreadBanner adds to it while the
     * banner shows and zeroes it when the banner hides.
     */
    private int pendingMessagesNum = 0;


	/**
	 * Chooses which ChatNavigator screen openPageOf opens for an attachment.
	 */
	private enum PageMode {
		NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
	}

    /**
     * Moves the record button and containerLayout back to the x positions held in recordStartX and
     * recordStartY. animateSlide subtracts its argument from the current x, so passing current
     * minus start lands on start. Example: a button at 700 with a start of 900 gives an offset of
     * −200 and a target of 900. The indicator is re-centred and then hidden.
     */
    private void animateRecordButtonBack() {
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

    /**
     * True only with a presenter that reports itself ready; openSelectFolder passes it as
     * show_current_binder.
     */
    private boolean isControllerReady() {
        return presenter != null && presenter.isReady();
    }

    /**
     * Leaves edit mode. It does nothing unless a message is being edited; otherwise it restores
     * the send controls, empties the input and hides the keyboard.
     */
    private void clearComposeState() {
        if (editingMessage == null) {
            return;
        }
        setEditMode(false);
        updateInputVisibility(false);

        editingMessage = null;
        draftText = null;

        // editingMessage is already null here, so the text watcher that setText("") fires brings
        // the send, add and record buttons back for empty input.
        if (inputEditText != null) {
            inputEditText.setText("");
        }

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
            // The request is started with no callback, and the return value reflects the
            // permission at this moment. When the permission is not yet granted, the gesture that
            // asked gets false and records nothing.
            mPermissionHelper.requestPermission(activity, 20190, null);
            return PermissionHelper.hasPermission(activity, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Stops the recorder with stop(true) and never uploads, unlike stopRecording. It clears every
     * recording flag, returns the input to text mode and hides the recording row. uploadRecording
     * calls it for clips of 0.8 s or less.
     */
    private void discardRecording() {
        Log.d(TAG, "discardRecording");

        AudioRecorder.getInstance().stop(true);

        // The window's recording mode is cleared unless a flow controller is running.
        if (flowController != null && flowController.isRunning()) {
            ;
        } else {
            ImageUtils.setKeepScreenOn(false, getActivity());
        }

        // With pendingAudioItem cleared, a later onFeedsUpdated for that feed no longer restarts
        // recording.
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

    /**
     * Read from the UserBinderVO argument on every call, so it follows setBinder, which rewrites
     * that argument. It returns null when there are no arguments.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }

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
        // Example: 30 adapter rows and one header give 31. footerView is not counted, and its list
        // position is exactly this value.
        return (adapter != null && listView != null)
                ? adapter.getCount() + listView.getHeaderViewsCount() : 0;
    }

    /**
     * Same lookup as getBinderId, returning the binder itself.
     */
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

    /**
     * The config, when present, and the presenter must both allow adding files. With no presenter
     * the answer is false.
     */
    private boolean canAddFile() {
        boolean canAddFile = true;

        if (chatConfig2 != null) {
            canAddFile = chatConfig2.isAddFileEnabled();
        }

        return presenter != null && presenter.isAddFileAllowed() && canAddFile;
    }

    /**
     * Group policy and chat config must both allow voice messages; a missing group manager or
     * config counts as allowing. The presenter is not consulted.
     */
    private boolean canRecordVoice() {
        boolean canRecord = true;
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

    /**
     * The FlowHost is created once and kept until onDestroy.
     */
    private void initFlowController() {
        if (flowController == null) {
            flowController = new FlowHost(this);
        }
    }

    private boolean isDefaultInputStyle() {
        return (ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayoutStyle());
    }

    /**
     * Makes emojiPanel follow emojiButton2's selection. When selected, the panel shows, the input
     * takes focus and attachLayout closes; when not, the panel hides and the PendingStore fragment
     * is told. Callers flip the selection first (toggleToolbar) or reset it (resetEmojiButton),
     * and onResume calls it to match a restored state. The keyboard is hidden in both cases.
     */
    private void toggleEmojiPanel() {
        if (emojiPanel == null || emojiButton2 == null) {
            return;
        }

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

    /**
     * Runs after attachButton has toggled its own checked state. Checked shows attachLayout in
     * place of the keyboard and closes emojiPanel; unchecked hides it and brings the keyboard
     * back.
     */
    private void toggleAttachPanel() {
        if (attachLayout == null || attachButton == null) {
            return;
        }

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

    /**
     * Adapter modes switched by the show-chat checkbox; the redraw makes every visible row use the
     * new mode.
     */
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

    /**
     * Prepares the recorder and asks the presenter to prepare a recording at the recorder's path;
     * a null path is logged and passed on anyway. The running state (isReadOnly, the timer) is set
     * only when the presenter answers through onStartRecording.
     */
    private void startRecording() {
        Log.d(TAG, "preStartRecording");

        AudioRecorder.getInstance().prepare();
        String absPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (absPath == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        // The recording row replaces the hint before the presenter confirms the start.
        setMentionVisible(true);

        if (presenter != null) {
            presenter.prepareRecording(absPath);
        }
    }

    private void hideKeyboard() {
        inputEditText.clearFocus();
        ActivityNav.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * The draft key is "C_" followed by the binder id, so binder abc uses C_abc. The stored draft
     * is removed after it is read, so it is restored once. A missing or empty draft leaves the
     * input alone but still removes the key.
     */
    private void restoreDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        String key = String.format("C_%s", binderId);
        String draft = (String) PreferenceUtil.get(getActivity(), key, null);

        if (inputEditText != null && !TextUtils.isEmpty(draft)) {
            inputEditText.setText(draft);
        }
        PreferenceUtil.remove(getActivity(), key);
    }

    /**
     * Runs from onDestroyView and stores non-empty input under the same key. Text typed while
     * editing an existing message is not saved as a draft.
     */
    private void saveDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())) {
            if (editingMessage == null) {
                String key = String.format("C_%s", binderId);
                PreferenceUtil.put(getActivity(), key, inputEditText.getText().toString());
            }
        }
    }

    /**
     * The indicator lives in the window's decor view, so it is placed by window coordinates.
     * Example: a 120 px button at window position (900, 1700) has its centre at (960, 1760), and a
     * 264 px indicator is then translated to (828, 1628). The button's half size uses integer
     * division.
     */
    private void positionRecordIndicator() {
        recordButton.getLocationInWindow(locationBuffer);

        float viewX = locationBuffer[0] + recordButton.getWidth() / 2;
        float viewY = locationBuffer[1] + recordButton.getHeight() / 2;

        // centre the indicator on the record button
        float x = viewX - expandIcon.getWidth() / 2.0f;
        float y = viewY - expandIcon.getHeight() / 2.0f;
        expandIcon.setTranslationX(x);
        expandIcon.setTranslationY(y);
    }

    /**
     * Opens the signature file list with this fragment's own arguments, so that screen sees the
     * same UserBinderVO.
     */
    private void openFilePicker() {
        Bundle bundle = getArguments();
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8),
                SignatureFileListFragment.class.getName(), bundle);
    }

    /**
     * Opens the media picker with this fragment's own arguments, as openFilePicker does.
     */
    private void openMediaPicker() {
        Bundle bundle = getArguments();
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8),
                MediaPickerFragment.class.getName(), bundle);
    }

    /**
     * Alpha goes from 1 to 0 over 500 ms and repeats in reverse without end, so the dot fades out
     * and back once a second until it is cancelled.
     */
    private void startBlinkAnimation() {
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        recordDotView.startAnimation(fadeAnimation);
    }

    /**
     * Binder info is opened by binder id in the same container activity as the pickers.
     */
    private void openBinderInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("binderId", getBinderId());
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8),
                BinderInfoFragment.class.getName(), bundle);
    }

    /**
     * Stops the recorder with stop(false) and hands the clip to uploadRecording, which may still
     * discard a clip that is too short. Keep-screen-on stays set while flow playback runs. The
     * list then jumps to its last row.
     */
    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        AudioRecorder.getInstance().stop(false);

        if (flowController != null && flowController.isRunning()) {
            ;
        } else {
            ImageUtils.setKeepScreenOn(false, getActivity());
        }

        // Cleared before the upload, so the timer chain stops and a discard inside uploadRecording
        // finds no recording running.
        isReadOnly = false;
        uploadRecording();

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

    /**
     * Releases playback and always clears keep-screen-on. openFile and openPageOf call it before
     * leaving the screen, and onPause calls it when playback is active.
     */
    private void resetFlowController() {
        if (flowController != null) {
            flowController.release();
        }

        ImageUtils.setKeepScreenOn(false, getActivity());
    }

    /**
     * The hint and left icon follow chatOption: 0 gives the to-do hint and icon, 1 the silent hint
     * and icon, 2 the plain hint with no icon. Any other value changes nothing.
     */
    private void applyInputMode() {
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

    /**
     * Shows the unread badge only when the first unread row is off screen. Example: first unread
     * at position 5, rows 20 to 35 visible and 12 unread shows 12. A negative adapter count falls
     * back to fallbackUnread, and 0 hides the badge. The count is also stored as the badge text's
     * tag.
     */
    private void updateUnreadIndicator() {
        if (presenter != null && !presenter.canShowUnreadIndicator()) {
            return;
        }
        if (listView != null && unreadBadgeLayout != null && adapter != null) {
            int unreadPosition = adapter.getFirstUnreadPosition();
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            boolean unreadVisible = (unreadPosition >= first && unreadPosition <= last);
            if (!unreadVisible) {
                int unreadCount = adapter.getUnreadCount();
                if (unreadCount < 0) {
                    unreadCount = fallbackUnread;
                }
                if (unreadCount > 0) {
                    unreadBadgeLayout.setVisibility(View.VISIBLE);
                    unreadBadgeText.setText(getString(R.string._Unread_Messages, unreadCount));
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

    /**
     * Reads the clip's duration from the file before uploading. Any failure while reading returns
     * without uploading or discarding.
     */
    private void uploadRecording() {
        /**
         * read the audio meta from local file, before uploading
         */
        String absPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(absPath)) {
            return;
        }

        if (pendingAudioItem == null || getActivity() == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fis = null;
        long durationMs = 0;
        try {
            fis = new FileInputStream(absPath);
            retriever.setDataSource(fis.getFD());
            // METADATA_KEY_DURATION is a string of milliseconds; an empty string counts as 0.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
        } catch (Throwable tr) {
            Log.e(TAG, "uploadRecording()", tr);
            return;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // upload
        double duration = durationMs / (double) DateUtils.SECOND_IN_MILLIS;
        // Example: 1 600 ms becomes 1.6 s and is uploaded; 700 ms becomes 0.7 s and the clip is
        // discarded. After an upload the feed's action state goes back to NORMAL.
        if (duration > 0.8) {
            if (presenter != null) {
                presenter.uploadAudio(
                        pendingAudioItem.getEntity(),
                        absPath, durationMs,
                        getActivity().getString(R.string.Audio));
            }
            setItemAction(pendingAudioItem, ItemAction.NORMAL);
        } else {
            discardRecording();
        }
    }

    /**
     * Runs after every setListItems. The extra_open_in_binder argument is removed once it is read,
     * so each such argument is acted on at most once, and only after the request under code 20150
     * is granted.
     */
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
                public void onGranted(int requestCode) {
                    Binder3 binder = null;
                    if (getArguments().containsKey("extra_open_in_binder")) {
                        binder = ((ChatItemVo) Parcels.unwrap(
                                getArguments().getParcelable("extra_open_in_binder"))).getBinder();
                        getArguments().remove("extra_open_in_binder");
                    }
                    if (presenter != null && binder != null) {
                        presenter.openInBinder(binder);
                    }
                }
            });
    }

    /**
     * Closes an open panel by clicking its button, so the button's own listener updates the state
     * as a user tap would. Returns true when a panel was closed and false to leave back handling
     * to the caller.
     */
    public boolean handleBackPressed() {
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

    /**
     * Asks under request code 20160, then opens the target through FileOpener. The presenter is
     * cast to FilesPresenter, so it has to implement that type. Results go to the presenter, and
     * the target that was used is cleared.
     */
    public void pickAttachment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionCode) {
                // Precedence is pendingMessageVo, then pendingFile, then currentFile.
                if (pendingMessageVo != null) {
                    FileOpener.open(getActivity(), (FilesPresenter) presenter, pendingMessageVo.getEntity(), new FileOpener.FileOpenerCallback() {
                        @Override
                        public void onFileResult(String fileName, FeedResource file) {
                            if (presenter != null) {
                                presenter.handleFileResult(fileName, file);
                            }
                            pendingMessageVo = null;
                        }

                        @Override
                        public void onFilesResult(String uniqueMessageId, List<Attachment> files, boolean isFileLink) {
                            if (presenter != null) {
                                presenter.handleFilesResult(uniqueMessageId, files, isFileLink);
                            }
                            pendingMessageVo = null;
                        }
                    });
                } else if (pendingFile != null) {
                    FileOpener.open(getActivity(), (FilesPresenter) presenter, pendingFile, new FileOpener.FileOpenerCallback() {
                        @Override
                        public void onFileResult(String fileName, FeedResource file) {
                            if (presenter != null) {
                                presenter.handleFileResult(fileName, file);
                            }
                            pendingFile = null;
                        }

                        @Override
                        public void onFilesResult(String uniqueMessageId, List<Attachment> files, boolean isFileLink) {
                            if (presenter != null) {
                                presenter.handleFilesResult(uniqueMessageId, files, isFileLink);
                            }
                            pendingFile = null;
                        }
                    });
                } else if (currentFile != null) {
                    FileOpener.open(getActivity(), (FilesPresenter) presenter, currentFile,
                            new FileOpener.FileOpenerCallback() {
                                @Override
                                public void onFileResult(String fileName, FeedResource file) {
                                    if (presenter != null) {
                                        presenter.handleFileResult(fileName, file);
                                    }
                                    currentFile = null;
                                }

                                @Override
                                public void onFilesResult(String uniqueMessageId, List<Attachment> files, boolean isFileLink) {
                                    if (presenter != null) {
                                        presenter.handleFilesResult(uniqueMessageId, files, isFileLink);
                                    }
                                    currentFile = null;
                                }
                            });
                }
            }
        };
        mPermissionHelper.requestPermission(activity, 20160, callback);
    }


    /**
     * Back to normal messages, with the plain hint.
     */
    public void resetChatOption() {
        chatOption = 2;
        applyInputMode();
    }


    /**
     * Flips only the selection; callers follow with toggleEmojiPanel to apply it.
     */
    public void toggleToolbar() {
        if (emojiButton2 != null) {
            emojiButton2.setSelected(!emojiButton2.isSelected());
        }
    }


    /**
     * Targets getListItemCount minus one, the last adapter row, with the footer just below it.
     */
    @Override
    public void scrollToBottom() {
        if (listView != null && adapter != null) {
            listView.smoothScrollToPosition(getListItemCount() - 1);
        }
    }


    /**
     * True when the footer is the last child laid out, when no child is laid out, or when the list
     * or adapter is missing.
     */
    @Override
    public boolean isScrolledToEnd() {
        boolean canScrollDown = true;

        if (listView != null && adapter != null) {
            int childCount = listView.getChildCount();
            if (childCount <= 0) {
                return true;
            }
            View lastChild = listView.getChildAt(childCount - 1);
            canScrollDown = lastChild == footerView;
        }

        return canScrollDown;
    }


    /**
     * emptyView is the progress view inside the load-more footer.
     */
    @Override
    public void hideLoadMoreProgress() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * After recreation the description editor comes back without a presenter; this hands it the
     * one built in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment dialog = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (dialog instanceof DescriptionEditorDialog) {
            ((DescriptionEditorDialog) dialog).setPresenter(presenter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request 141 and for the binder picker are handled. A missing "isSuccess" extra counts
        // as false and sets result code 0 before the reload.
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            // chatLoadingHelper exists only once onViewCreated has run, so a result arriving
            // before that is dropped.
            if (chatLoadingHelper != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                chatLoadingHelper.setResultCode(isSuccess ? 200 : 0);
                chatLoadingHelper.reload();
            }
        } else if (requestCode == ChatNavigator.buildRequestCode(8) && resultCode == Activity.RESULT_OK
                && presenter != null) {
            // the binder picked for the files openSelectFolder set to copy
            presenter.copyResources(((ChatItemVo) Parcels.unwrap(
                    data.getParcelableExtra("UserBinderVO"))).getBinder());
        }
    }

    /**
     * Dispatches clicks of the edit bar, the banners and the input by view id; the panel, send and
     * record buttons have their own listeners.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            clearComposeState();
        } else if (viewId == R.id.tv_save) {
            // Blank text is ignored and edit mode stays on; unchanged text only cancels the edit.
            String text = inputEditText != null ? inputEditText.getText().toString() : "";
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }

            // if editing text is not changed, no need to update it.
            if (inputEditText != null && TextUtils.equals(text, draftText)) {
                clearComposeState();
                return;
            }

            // sendMessage(true) reads editingMessage, so the edit state is cleared only after it
            // returns.
            sendMessage(true);

            setEditMode(false);
            updateInputVisibility(false);
            editingMessage = null;
            draftText = null;

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        } else if (viewId == R.id.btn_close_notification) {
            hideMentionPanel();
        } else if (viewId == R.id.pending_invites_holder) {
            openMediaPicker();
        } else if (viewId == R.id.btn_close_doc_notification) {
            hidePendingDocumentsHolder();
        } else if (viewId == R.id.pending_documents_holder) {
            openFilePicker();
        } else if (viewId == R.id.et_input) {
            // A tap on the input closes both panels, leaving the keyboard as the only open input
            // surface.
            if (attachLayout != null && attachButton != null && attachButton.isChecked()) {
                attachButton.setChecked(false);
                attachLayout.setVisibility(View.GONE);
            }
            if (emojiButton2.isSelected()) {
                emojiButton2.setSelected(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.btn_close_transaction) {
            hideActiveTransactionsView();
        } else if (viewId == R.id.transaction_holder) {
            openBinderInfo();
        }
    }

    /**
     * Each tag comes from one of the show…Dialog methods, whose Bundle holds objectId and itemId.
     * Most branches rebuild a Feed that carries only those two ids and pass it to the matching
     * presenter call. Without a presenter the branches do nothing.
     */
    @Override
    public void onClickPositive(CommonAdapter a_) {
        super.onClickPositive(a_);
        String tag = a_.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String wid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(wid);
                feed.setItemId(fid);

                presenter.deletePages(feed);
            }

        } else if ("delete_flow_attachment_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String wid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(wid);
                feed.setItemId(fid);

                presenter.deleteFlowAttachment(feed);
            }

        } else if ("delete_todo_attachment_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String wid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(wid);
                feed.setItemId(fid);

                presenter.deleteTodoAttachment(feed);
            }

        } else if ("delete_todo_dlg".equals(tag) || "delete_chat_message_dlg".equals(tag)) {
            // delete todo or chat message.
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String wid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(wid);
                feed.setItemId(fid);

                presenter.deleteFeed(feed, false);

                // reset flow controller when delete the parent Feed.
                if (flowController != null && flowController.contains(feed)) {
                    resetFlowController();
                }
            }

        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String wid = bundle.getString("objectId");
                String rid = bundle.getString("itemId");

                Feed reply = new Feed();
                reply.setObjectId(wid);
                reply.setItemId(rid);

                presenter.deleteChatReply(reply);
            }

        } else if ("delete_page_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String wid = bundle.getString("objectId");
                String rid = bundle.getString("itemId");

                Feed reply = new Feed();
                reply.setObjectId(wid);
                reply.setItemId(rid);

                presenter.deletePageComment(reply);
            }

        } else if ("delete_todo_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String oid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed reply = new Feed();
                reply.setObjectId(oid);
                reply.setItemId(fid);

                presenter.deleteTodoReply(reply);
            }

        } else if ("delete_pure_todo_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String oid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(oid);
                feed.setItemId(fid);

                presenter.deletePureTodo(feed);
            }

        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle bundle = a_.getArguments();

                String oid = bundle.getString("objectId");
                String fid = bundle.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(oid);
                feed.setItemId(fid);

                presenter.cancelUploading(feed);
            }

        } else if ("tag_delete_position_comment".equals(tag)) {
            // This dialog carries a whole BinderFeedVO instead of two ids, as built in
            // showDeleteConversationDialog.
            if (presenter != null) {
                Bundle bundle = a_.getArguments();
                BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(bundle.getParcelable("BinderFeedVO"));
                presenter.deletePageComment(feedVO.getFeed());
            }

        } else if ("delete_sign_file_dlg".equals(tag)) {
            Bundle bundle = a_.getArguments();

            String wid = bundle.getString("objectId");
            String rid = bundle.getString("itemId");

            Feed feed = new Feed();
            feed.setObjectId(wid);
            feed.setItemId(rid);
            if (presenter != null) {
                presenter.deleteSignFile(feed);
            }
        }  else if ("dial_missed_call_dlg".equals(tag)) {
            Bundle bundle = a_.getArguments();
            String wid = bundle.getString("objectId");
            String fid = bundle.getString("itemId");
            final Actor actor = new Actor();
            actor.setObjectId(wid);
            actor.setItemId(fid);
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int flag) {
                        if (presenter != null) {
                            presenter.dialMissedCall(actor);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only items of group 1, the group that contextMenuListener uses, are handled here; the call
     * to super runs in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the presenter, the buses, the pending view model and the target to scroll to, before
     * any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);
        // The arguments must hold UserBinderVO; the binder is read from it without a null check.
        Parcelable parcelable = super.getArguments().getParcelable("UserBinderVO");
        ChatItemVo chatItemVo = (ChatItemVo) Parcels.unwrap(parcelable);

        // This first presenter lives until a BinderActionEvent makes setBinder replace it.
        presenter = new ChatPresenterImpl();
        binder = chatItemVo.getBinder();
        presenter.setBinder(binder);

        // Paired with the unregister at the top of onDestroy.
        BinderEventBus.getInstance().register(this);
        Binder2 binder2 = new Binder2();
        binder2.setObjectId(binder.getObjectId());

        // Pending-client view model for this binder, scoped to the activity and loaded at once.
        ChatClientPendingViewModelFactory userWrapper = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.from(binder2));
        pendingViewModel = ViewModelProviders.of(getActivity(), userWrapper).get(ChatClientPendingViewModel.class);
        pendingViewModel.load();


        // The chat mode survives recreation through chat_option; a fresh screen starts at 2.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }

        // One ChatLoader instance under three names, so the member and mention data is shared.
        chatLoader = mentionAdapter = chatConfig = new ChatLoader<>(getActivity(), new ArrayList<>());
        // Controller registered under the binder id and the key ChatController. onCreateView looks
        // it up again if it is absent here.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig2 = chatController.getChatConfig();
        }

        // A BinderFeedVO argument names a feed to jump to; otherwise a sequence type with an
        // entity sequence does.
        if (super.getArguments().containsKey("BinderFeedVO")) {
            Parcelable parcelable2 = super.getArguments().getParcelable("BinderFeedVO");
            BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(parcelable2);
            feedEntity = feedVO.getFeed();
            // Jump to the given feed.
            presenter.setTargetSequence(null, feedEntity.getFeedSequence());
        } else  if (super.getArguments().containsKey("sequence_type")
                && super.getArguments().containsKey("entity_sequence")) {
            // Move to the target Feed if needed.
            String seqType = super.getArguments().getString("sequence_type");
            long entitySeq = super.getArguments().getLong("entity_sequence");
            presenter.setTargetSequence(seqType, entitySeq);
        } else {
            // Only without a target; both unread fields start from the binder's own count.
            fallbackUnreadCount = fallbackUnread = getUserBinder().getUnreadFeedCount();
        }
        if (!EventBus.getDefault().isRegistered(this)) { // one bus: BinderEventBus may have registered it
            EventBus.getDefault().register(this);
        }

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (chatController == null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig2 = chatController.getChatConfig();
            }
        }
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // The footer is inflated without a parent, and onViewCreated adds it to the list. Its
        // progress view doubles as emptyView, the load-more spinner.
        footerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        emptyView = footerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    /**
     * Undoes what onCreate and onViewCreated set up: adapter listeners and data, the shared
     * FileSender, flow playback, queued typing messages and the typer map, and both bus
     * registrations.
     */
    @Override
    public void onDestroy() {
        BinderEventBus.getInstance().unregister(this);

        if (adapter != null) {
            AdapterUtil.unregister(adapter);
            adapter.release();
            adapter.clear();
            adapter = null;
        }

        feedEntity = null;

        // Pairs with the reset-and-configure that onFlowFile and onFlowResource perform on the
        // same singleton.
        FileSender.getInstance().reset();
        if (flowController != null) {
            flowController.destroy();
            flowController = null;
        }

        // The same lock that the typing handler takes around entitySequences.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if(entitySequences != null) {
                entitySequences.clear();
            }
        }

        dialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only load-more messages are removed here; onPause already dealt with the recording timer.
     * The draft is saved last, while inputEditText still holds the text.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.cleanup();
        }

        super.onDestroyView();
        if (timerHandler != null) {
            timerHandler.removeMessages(MSG_LOAD_MORE_HISTORY);
        }
        saveDraft();
    }

    /**
     * When the input gains focus the list jumps to its last row, posted so it runs after pending
     * layout.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int viewId = view.getId();
        if (viewId == R.id.et_input) {
            if (hasFocus) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks the presenter inactive, after which postCallFeedMessage posts nothing. Active playback
     * is released, and a running recording is discarded rather than uploaded, with its timer
     * cleared so no tick fires while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.setActive(false);
        }

        if (flowController != null && flowController.isActive()) {
            resetFlowController();
        }

        if (isReadOnly) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(MSG_TIMER);
            }
        }
    }

    /**
     * toggleEmojiPanel makes emojiPanel match emojiButton2's selection, which may come from a
     * restored ToolbarState.
     */
    @Override
    public void onResume() {
        super.onResume();
        toggleEmojiPanel();
        if (presenter != null) {
            presenter.setActive(true);
        }
        Log.d("chat_fragment", "onResume()");
    }

    /**
     * ToolbarState is read back in initInputView and chat_option in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (emojiButton2 != null) {
            outState.putBoolean("ToolbarState", emojiButton2.isSelected());
        }

        // Save the chat mode.
        outState.putInt("chat_option", chatOption);

        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks whether a gesture on the list is a drag: moving more than pageSize (20 px) on either
     * axis after the down event sets isComposing. Returning view.onTouchEvent keeps the list's own
     * scrolling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isComposing = false;
            downX = event.getX();
            downY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && !isComposing) {
            float moveX = Math.abs(event.getX() - downX);
            float moveY = Math.abs(event.getY() - downY);
            if (moveX > pageSize || moveY > pageSize) {
                isComposing = true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            isComposing = false;
        }

        return view.onTouchEvent(event);
    }

    // View setup: wires up the chat list, input area, typing indicator, badges and send/record
    // controls after the view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A configured background colour of 0 counts as none.
        if (chatConfig2 != null && chatConfig2.getChatBackgroundColor() != 0) {
            chatFragmentLayout.setBackgroundColor(chatConfig2.getChatBackgroundColor());
        }

        // The stub becomes the default or the classic input layout. Every lookup on
        // inputLayoutView below depends on which one was inflated, and views that a layout may
        // lack are null-checked later.
        ViewStub inputLayoutStyle = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        int layoutResource = R.layout.layout_chat_input_default_style;
        if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            layoutResource = R.layout.layout_chat_input_style_classic;
        }
        inputLayoutStyle.setLayoutResource(layoutResource);
        View inputLayoutView = inputLayoutStyle.inflate();

        placeholderView = view.findViewById(R.id.layout_relation_inactived);

        sendLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record_root);
        inputContainer = (LinearLayout) inputLayoutView.findViewById(R.id.layout_send_text);

        // The control bar and the edit bar start hidden; setEditMode shows the edit bar.
        callView = inputLayoutView.findViewById(R.id.layout_chat_control);
        callView.setVisibility(View.GONE);

        editChatLayout = inputLayoutView.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);

        View editCancelText = inputLayoutView.findViewById(R.id.tv_cancel);
        editCancelText.setOnClickListener(this);
        editSaveText = (TextView) inputLayoutView.findViewById(R.id.tv_save);
        editSaveText.setOnClickListener(this);

        // The fragment's onTouch receives list touches.
        listView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        listView.setOnTouchListener(this);

        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                // Cancels any pending Glide load for a row moving to the scrap heap, so a recycled
                // row does not receive a late image.
                ChatAdapterBase.ViewHolder holder = (ChatAdapterBase.ViewHolder) view.getTag();
                if (holder == null || holder.imageView == null) {
                    return;
                }
                com.bumptech.glide.Glide.with(AppResources.getAppContext()).clear(holder.imageView);
            }
        });
        // Added before setAdapter, which ListView required before KitKat.
        listView.addFooterView(footerView);

        emptyView.setVisibility(View.GONE);

        // Using SCROLL_STATE_TOUCH_SCROLL
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();

                // A finger-driven scroll hides the keyboard, closes any open panel by clicking its
                // button, and shows the floating date.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                    if (emojiButton2 != null && emojiButton2.isSelected()) {
                        emojiButton2.performClick();
                    }
                    dateText.setVisibility(View.VISIBLE);
                    if (attachButton != null && attachButton.isChecked()) {
                        attachButton.performClick();
                    }

                } else if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // At rest, the unread badge hides once the first unread row is on screen.
                    int firstUnreadPos = adapter.getFirstUnreadPosition();
                    boolean isPosVisible = listView != null &&
                            (firstUnreadPos >= first && firstUnreadPos <= last);
                    if (unreadBadgeLayout != null && isPosVisible) {
                        unreadBadgeLayout.setVisibility(View.GONE);
                    }

                    // Example for the bottom test below: with one header and 30 rows the footer
                    // sits at position 31, which equals getListItemCount. When it is the last
                    // visible position, history mode ends and the new-message banner hides.
                    dateText.setVisibility(View.GONE);
                    //bottom
                    if (last == getListItemCount()) {
                        if (presenter != null) {
                            presenter.setViewingHistory(false);
                        }
                        setUnreadBanner(false, 0);
                    }
                }
                // The date label shows the creation date of the adapter item at the first visible
                // position.
                FeedVO feedVO = (FeedVO) adapter.getItem(first);
                if (feedVO != null) {
                    dateText.setText(DateUtils.formatDateTime(getActivity(), feedVO.getFeed().getCreatedTime(), DateUtils.FORMAT_SHOW_DATE));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        listView.setDivider(null);

        Context context = AppResources.getAppContext();
        // Adapter and chatBinding are one object, and the presenter is cast to be its data source.
        chatBinding = adapter = new ChatBinding(context, (ChatAdapterDataSource) presenter);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        // Long press on a row builds the menu in contextMenuListener; selections come back through
        // onContextItemSelected.
        listView.setOnCreateContextMenuListener(contextMenuListener);

        emojiPanel = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);

        attachLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);
        attachButton = (CheckableImageButton) inputLayoutView.findViewById(R.id.iv_emoji);
        // The config, when present, overrides the feature flag. The button is only ever made
        // visible here.
        boolean showEmoji = FeatureFlags.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig2 != null) {
            showEmoji = chatConfig2.isEmojiEnabled();
        }
        if (showEmoji) {
            attachButton.setVisibility(View.VISIBLE);
        }

        attachButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleAttachPanel();
            }
        });

        // The panel fragments are added first; initInputView then binds the input and calls
        // setupAddButton, which reads the presenter.
        setupChatButtons(savedInstanceState);

        setupEmojiconFragment(savedInstanceState);

        initInputView(inputLayoutView, savedInstanceState);

        // A new view starts with no recording running.
        isReadOnly = false;

        pendingAudioItem = null;

        if (ImageUtils.isTabletMode(getActivity())) {
            binderLoadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }

        // The checkbox is hidden, but its listener still switches the adapter mode if it is ever
        // shown.
        final CheckBox showChatCheckBox = (CheckBox) view.findViewById(R.id.show_chat);
        showChatCheckBox.setVisibility(View.GONE);
        showChatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showChatCheckBox.isChecked()) {
                    enableChatMode();
                } else {
                    enableNoneMode();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh goes through timerHandler, so onDestroyView can remove a queued load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                timerHandler.sendEmptyMessage(MSG_LOAD_MORE_HISTORY);
            }
        });
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getBrandingColor());

        // The send button sends a new message; saving an edit goes through the edit bar instead.
        brandingButton = (BrandingImageButton) inputLayoutView.findViewById(R.id.btn_send);
        brandingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(false);
            }
        });

        // check whether we need setup record button
        if (!canRecordVoice()) {
            // Without voice recording, the send button shows when comments are allowed: always in
            // the default style, and in classic only when files cannot be added either. The input
            // also loses the margin kept for the record button.
            boolean commentEnabled = true;
            if (CoreSession.getInstance().getOrgManager().getOrganization() != null) {
                commentEnabled = CoreSession.getInstance().getOrgManager().getOrganization().isCommentEnabled();
            }

            if (getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                brandingButton.setVisibility(commentEnabled ? View.VISIBLE : View.GONE);
            }
            final RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }

        // Has to run before the organization checks below use recordButton. In the default style
        // it also builds expandIcon.
        setupVoiceButton(inputLayoutView, true);

        applyInputMode();

        // Only on a fresh creation.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        // The badge backgrounds are GradientDrawables, recoloured with the branding colour when
        // bubble branding is on.
        unreadBadgeLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        ((GradientDrawable) unreadBadgeLayout.getBackground())
                .setColor(FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)
                        ? ThemeManager.getInstance().getBrandingColor():
                        AppResources.getColor(R.color.def_primary_color));
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        // Example: no loaded unread row (−1), fallbackUnreadCount 45 and 21 list rows request 24
        // older feeds, and scrollToUnread makes onFeedsLoaded jump once they arrive. With a loaded
        // row, the list jumps so that row sits 50 px below the top.
        unreadBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    final int firstUnreadPos = adapter.getFirstUnreadPosition();
                    if (firstUnreadPos != -1) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(firstUnreadPos, 50);
                            }
                        });
                    } else {
                        scrollToUnread = true;
                        final int pageNum = fallbackUnreadCount - getListItemCount();
                        if (presenter != null) {
                            presenter.loadMoreFeeds(true, pageNum, false);
                        }
                    }
                }
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        });
        newMessageBadgeLayout = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        ((GradientDrawable) newMessageBadgeLayout.getBackground())
                .setColor(FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)
                        ? ThemeManager.getInstance().getBrandingColor():
                        AppResources.getColor(R.color.def_primary_color));
        newMessageBadgeText = (TextView) view.findViewById(R.id.new_message_badge);
        // Reloads the newest feeds and clears the presenter's count; setListItems scrolls to the
        // bottom when they arrive.
        newMessageBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingScrollToBottom = true;
                if (presenter != null) {
                    presenter.loadFeeds((String) null, (Long) null);
                    presenter.clearNewFeedCount();
                }
                setUnreadBanner(false, 0);
            }
        });

        // Bottom padding of 48 px; the layout listener sets left and right.
        listView.setPadding(0, 0, 0, 48);
        // Wide layouts get 10% side padding: at 1 500 px, beyond the 600 dp threshold, 150 px goes
        // on each side, and narrower widths get 0. The adapter redraws after a change so rows
        // measure against the new width.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int offset = 0;
                if (width > ActivityNav.dpToPx(getActivity(), 600.0F)) {
                    offset = 10 * width / 100;
                }

                if (lastPaddingOffset != offset) {
                    listView.setPadding(offset, listView.getPaddingTop(), offset, listView.getPaddingBottom());
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    lastPaddingOffset = offset;
                }
            }
        });

        toolbarLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);

        // Keeps the typing bar. The show message carries a list of actors in obj, an optional
        // chat_feed_timestamp, and arg1: 2 records the actors as typing and schedules a clear, and
        // any other value only drops them from the map.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_TYPING_INDICATOR: {
                        List<Actor> typers = (ArrayList) msg.obj;
                        String whoAreTyping = ""; // "Who is Typing..."
                        long feedTimestamp = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            feedTimestamp = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        boolean removeOld = (msg.arg1 == 2) ? true : false;
                        // Null entries and the user's own actor are skipped.
                        for (Actor typer : typers) {
                            if (typer == null || typer.isMyself()) {
                                continue;
                            }

                            synchronized (ChatFragment.this) {
                                if (removeOld) {
                                    removeMessages(MSG_CLEAR_TYPING_INDICATOR);
                                }

                                // keySet is a live view of the map, and the loop stops right after
                                // one removal because iterating a HashMap on after a remove throws
                                // ConcurrentModificationException. So each signal drops at most
                                // one entry: the typer's own, or one older than 7 s.
                                Set<Actor> entities = entitySequences.keySet();
                                for (Actor entity : entities) {
                                    //remove the typer's previous entry, or an entity who is not typing any more
                                    if (typer.equals(entity)
                                            || System.currentTimeMillis() - entitySequences.get(entity)
                                            > DELAY_TIME_FOR_CLEAR_TYPING_STATE) {
                                        entitySequences.remove(entity);
                                        break;
                                    }
                                }

                                //if typer is typing, add it to cached list of current typers
                                if (removeOld) {
                                    // The stored time is the feed's timestamp when given, else
                                    // now.
                                    entitySequences.put(typer, feedTimestamp);
                                }
                            }
                        }

                        // Example: typers A, B and C give "A, B" with the and-others text; two
                        // give "A, B" with the are-typing text; one gives its name with is-typing.
                        // HashMap order decides which two are named.
                        int len = entitySequences.keySet().size();
                        Object[] typerArray = entitySequences.keySet().toArray();
                        if (len == 1) {
                            String unique = DisplayNameUtils.getDisplayName((Actor) typerArray[0]);
                            if (!TextUtils.isEmpty(unique)) {
                                whoAreTyping += unique;
                            }
                        } else if (len >= 2) {
                            for (int i = 0; i < 2; i++) {
                                Actor entity = (Actor) typerArray[i];
                                if (i != 0) {
                                    whoAreTyping += ", ";
                                }
                                String unique = DisplayNameUtils.getDisplayName(entity);
                                if (!TextUtils.isEmpty(unique)) {
                                    whoAreTyping += unique;
                                }
                            }
                        }

                        // With no typer left or no readable name, the bar is cleared at once.
                        if (len == 0 || TextUtils.isEmpty(whoAreTyping)) {
                            removeMessages(MSG_CLEAR_TYPING_INDICATOR);
                            sendEmptyMessage(MSG_CLEAR_TYPING_INDICATOR);
                            return;
                        }

                        String textContent = "";
                        switch (len) {
                            case 1:
                                textContent = AppResources.getString(R.string.is_typing, new Object[]{whoAreTyping});
                                break;
                            case 2:
                                textContent = AppResources.getString(R.string.are_typing, new Object[]{whoAreTyping});
                                break;
                            default:
                                textContent = AppResources.getString(R.string.and_others_are_typing,
                                        new Object[]{whoAreTyping});
                                break;
                        }

                        if (typingIndicatorText != null) {
                            typingIndicatorText.setText(textContent);
                        }
                        if (toolbarLayout != null) {
                            toolbarLayout.setVisibility(View.VISIBLE);
                        }
                        // Only arg1 2 schedules the 7 s clear; a refresh leaves the bar until the
                        // next signal or clear.
                        if (!removeOld) {
                            break;
                        }

                        sendEmptyMessageDelayed(MSG_CLEAR_TYPING_INDICATOR, DELAY_TIME_FOR_CLEAR_TYPING_STATE);
                        break;
                    }
                    case MSG_CLEAR_TYPING_INDICATOR: {
                        if (toolbarLayout != null) {
                            toolbarLayout.setVisibility(View.GONE);
                        }
                        if (entitySequences != null) {
                            synchronized (ChatFragment.this) {
                                entitySequences.clear();
                            }
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // The three banner holders open the media picker, the file list and binder info (see
        // onClick).
        mentionPanel = view.findViewById(R.id.pending_invites_holder);
        mentionPanel.setOnClickListener(this);

        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);

        activeTransactionsView = view.findViewById(R.id.transaction_holder);
        activeTransactionsView.setOnClickListener(this);

        // Tapping the banner text works like tapping its holder; other rich-text events are not
        // used.
        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                openMediaPicker();
            }

            @Override
            public void onImageClick(ImageView imageView) {

            }

            @Override
            public void onDoubleTap(View view) {

            }

            @Override
            public boolean onViewLongClick(View view) {
                return false;
            }

            @Override
            public void onLinkClick(BBCodeLink url) {

            }
        });

        pendingDocumentsText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_documents);
        pendingDocumentsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                openFilePicker();
            }

            @Override
            public void onImageClick(ImageView imageView) {

            }

            @Override
            public void onDoubleTap(View view) {

            }

            @Override
            public boolean onViewLongClick(View view) {
                return false;
            }

            @Override
            public void onLinkClick(BBCodeLink url) {

            }
        });

        activeTransactionsText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        activeTransactionsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                openBinderInfo();
            }

            @Override
            public void onImageClick(ImageView imageView) {

            }

            @Override
            public void onDoubleTap(View view) {

            }

            @Override
            public boolean onViewLongClick(View view) {
                return false;
            }

            @Override
            public void onLinkClick(BBCodeLink url) {

            }
        });

        closeInviteButton = (ImageView) view.findViewById(R.id.btn_close_notification);
        // INVISIBLE rather than GONE keeps each close button's space, so the banner layout does
        // not shift when its flag is off.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            closeInviteButton.setVisibility(View.VISIBLE);
            closeInviteButton.setOnClickListener(this);
        } else {
            closeInviteButton.setVisibility(View.INVISIBLE);
        }

        closeDocNotificationButton = (ImageView) view.findViewById(R.id.btn_close_doc_notification);
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            closeDocNotificationButton.setVisibility(View.VISIBLE);
            closeDocNotificationButton.setOnClickListener(this);
        } else {
            closeDocNotificationButton.setVisibility(View.INVISIBLE);
        }

        closeTransactionButton = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            closeTransactionButton.setVisibility(View.VISIBLE);
            closeTransactionButton.setOnClickListener(this);
        } else {
            closeTransactionButton.setVisibility(View.INVISIBLE);
        }

        // Recording views of the input layout; setMentionVisible swaps titleText and
        // containerLayout.
        titleText = (TextView) inputLayoutView.findViewById(R.id.tv_voice_record_hold_info);
        subtitleText = (TextView) inputLayoutView.findViewById(R.id.tv_record_timer);
        containerLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record);
        recordDotView = (ImageView) inputLayoutView.findViewById(R.id.iv_record_indicator);

        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);

        inputTextLayout = inputLayoutView.findViewById(R.id.input_text_layout);
        holdToTalkButton = (Button) inputLayoutView.findViewById(R.id.btn_hold_talk);
        recordTimerController = FeedWidget.create(getActivity());

        // Null-checked, and wired only when the inflated layout has the hold-to-talk button.
        if (holdToTalkButton != null) {
            holdToTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    // A press starts only when no recording is running and the permission is
                    // already granted; it shows the popup and the pressed look, then starts
                    // recording.
                    if (action == MotionEvent.ACTION_DOWN && !isReadOnly) {
                        if (!checkRecordPermission()) {
                            return false;
                        }
                        recordTimerController.show();
                        holdToTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdToTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdToTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        holdingToTalk = true;
                        startRecording();

                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        recordTimerController.dismiss();
                        holdToTalkButton.setText(R.string.Hold_to_Talk);
                        holdToTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdToTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (isReadOnly) {
                            holdingToTalk = false;
                            // getY is relative to the button, so a negative value means the finger
                            // was released above it, which discards. A release anywhere else stops
                            // and uploads. If recording never started, only the look is reset.
                            if (event.getY() < 0.0F) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    // Returning false lets the button run its own press handling as well.
                    return false;
                }
            });
        }

        // Organization switches: comments off disables send, and either switch off greys the
        // record button. With no organization both count as on.
        boolean commentEnabled = true;
        boolean voiceRecordEnabled = true;
        if (CoreSession.getInstance().getOrgManager().getOrganization() != null) {
            commentEnabled = CoreSession.getInstance().getOrgManager().getOrganization().isCommentEnabled();
            voiceRecordEnabled = CoreSession.getInstance().getOrgManager().getOrganization().isVoiceMessageEnabled();
        }
        brandingButton.setEnabled(commentEnabled);
        recordButton.setEnabled(voiceRecordEnabled);
        if (!commentEnabled || !voiceRecordEnabled) {
            recordButton.setColorFilter(ThemeManager.getInstance().getDisabledColor());
        }

        pendingClientLayout = view.findViewById(R.id.layout_pending_client);

        // Builds the loading and header helpers.
        chatLoadingHelper = new ChatLoadingHelper();
        acdStatusLayout = view.findViewById(R.id.acd_status_layout);
        acdStatusController = new ChatHeaderListener();
        acdStatusController.setEnabled(true);
        acdStatusController.setup(getActivity(), acdStatusLayout, this);
        // The loading helper is set up and the presenter gets this view only when a presenter
        // exists; setView comes last, after every view it may touch is bound.
        if (presenter != null) {
            chatLoadingHelper.setup(getActivity(), pendingViewModel, pendingClientLayout, presenter.getUserBinder(), this);
            presenter.setView(this);
        }
    }

	/**
	 * Each BinderActionEvent switches the screen to the event's binder through setBinder.
	 */
	@Subscribe
	public void processEvents(BinderActionEvent actionEvent) {
		Binder3 binder = actionEvent.getBinder();
		this.setBinder(binder);
	}

	@Override
	public void onCopyFailed() {
		ActivityNav.showToast(AppResources.getAppContext(), R.string.Failed_to_copy);
	}

	/**
	 * Replaces every row with the binder's chat info and stops the spinner, then re-checks the
	 * unread badge 1 s later once rows are laid out. After that it scrolls to a pending target
	 * feed, or to the bottom if the banner asked, and tries the open-in-binder argument.
	 */
	@Override
	public void setListItems(List<Feed> itemList) {
		refreshLayout.setRefreshing(false);
		if(adapter != null) {
			Binder3 binder = getUserBinder();
			if (binder != null) {
				adapter.setItems(itemList, binder.getChatInfo());
			}
			adapter.notifyDataSetChanged();
		}

		listView.postDelayed(new Runnable() {
			@Override
            public void run() {
				updateUnreadIndicator();
			}
		}, 1000);

		if (feedEntity != null) {
			scrollToFeed(feedEntity, false);
		} else if (pendingScrollToBottom) {
			scrollToBottom();
			pendingScrollToBottom = false;
		}

		openBinderFromArgs();
	}

	/**
	 * Points a bubble at the add button with offsets of −15 dp and −30 dp. Dismissing it stores
	 * sharing_content_tips as false, which keeps setupAddButton from showing it again. Failures
	 * only print a trace.
	 */
	private void showShareTips(View target) {
		try {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View contentView = inflater.inflate(R.layout.bubble_share_content, null);
			FteBubble bubble = (FteBubble) contentView.findViewById(R.id.bubble_layout);
			BubblePopupWindow bubbleView = new BubblePopupWindow(contentView, bubble);
			bubbleView.setCancelOnTouch(true);
			bubbleView.setCancelOnTouchOutside(true);
			bubbleView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
                public void onDismiss() {
					PreferenceUtil.put(AppResources.getAppContext(), "sharing_content_tips", false);
				}
			});
			RelativePos relativePos = new RelativePos(2, 1);
			int xOffset = -ActivityNav.dpToPx(AppResources.getAppContext(), 15.f);
			int yOffset = -ActivityNav.dpToPx(AppResources.getAppContext(), 30.f);
			bubbleView.showArrowTo(target, relativePos, xOffset, yOffset);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * The layout listener is registered before the notify, so the layout that the notify causes
     * moves the list to the position. Negative positions, such as −1 for an unknown feed, are
     * ignored.
     */
    private void scrollToPosition(int position) {
		if (position < 0) return;
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToPositionListener(this, position));
		adapter.notifyDataSetChanged();
	}

	// Updates the record button's icon, background and tint for the given state.
	private void updateRecordButton(int state) {
		// Callers pass 101 when leaving voice mode, 102 when entering it, 103 when a long press
		// starts recording and 104 when a double tap does; 101 and 102 look alike. Any other value
		// changes nothing.
		if (recordButton == null) return;
		switch (state){
			case 101:
			case 102:
				recordButton.setBackgroundDrawable(null);
				if(recordButton.isEnabled()) {
					recordButton.setColorFilter(ThemeManager.getInstance().getPrimaryColor());
				} else {
					recordButton.setColorFilter(ThemeManager.getInstance().getDisabledColor());
				}
                recordButton.setImageResource(R.drawable.chat_action_record);
				break;
			case 103:
				recordButton.setImageResource(R.drawable.chat_action_record);
				// A primary-tinted circle behind a contrast-coloured icon marks a held recording.
				Drawable drawable = this.getResources().getDrawable(R.drawable.blue_circle_bg);
				drawable.setColorFilter(ThemeManager.getInstance().getPrimaryColor());
				recordButton.setBackgroundDrawable(drawable);
				recordButton.setColorFilter(ThemeManager.getInstance().getContrastColor());
				break;
			case 104:
				recordButton.setImageResource(R.drawable.chat_record_stop);
				recordButton.setBackgroundDrawable(null);
				recordButton.setColorFilter(null);
				break;
			default:
				break;
		}
	}

	/**
	 * false returns to text input: the default style shows the text container and cancels the
	 * pending auto-return, the classic style hides hold-to-talk. true enters voice input unless a
	 * meeting holds the audio device.
	 */
	private void switchInputMode(boolean isEdit) {
        Log.d("chat_fragment", "onTextOrVoiceButtonClicked isClicked = " + isEdit);
        if (recordButton == null) return;
        if (!isEdit) {
            isRecordingVoice = false;
            if (isDefaultInputStyle()) {
                inputContainer.setVisibility(View.VISIBLE);
                timerHandler.removeMessages(MSG_CANCEL_RECORDING);
                updateRecordButton(101);
            } else {
                inputTextLayout.setVisibility(View.VISIBLE);
                holdToTalkButton.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // While a meeting uses audio, an alert shows, the pending tap is dropped and
            // isRecordingVoice stays unchanged.
            if (MeetManager.isInMeeting() && MeetManager.getInstance().isAudioInUse()) {
                MXAlertDialog.show(AppResources.getAppContext(), AppResources.getString(R.string.Concurrent_Audio_Device), null);
                isPendingSend = false;
                return;
            }
            isRecordingVoice = true;
            if (isDefaultInputStyle()) {
                inputContainer.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                // A single tap entered voice mode without recording, so the input returns to text
                // after 3 s; a long press removes this message.
                if (isPendingSend) {
                    timerHandler.sendEmptyMessageDelayed(MSG_CANCEL_RECORDING, 3000);
                }
            } else {
                inputTextLayout.setVisibility(View.INVISIBLE);
                holdToTalkButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.keyboard_emoji);
            }
            if (titleText != null) {
                if (isPendingSend) {
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
            // Voice mode closes attachLayout by clicking its button.
            if (attachLayout != null && attachButton != null && attachButton.isChecked()) {
                attachButton.performClick();
            }
        }
    }

    /**
     * Sends the input when its trimmed text is not empty; a message filter from the controller may
     * rewrite the body first. Mentions are parsed from the body against chatLoader's members.
     */
    private void sendMessage(boolean isEdit) {
        if (inputEditText == null) {
            return;
        }
        String body = inputEditText.getText().toString();
        if (TextUtils.isEmpty(body.trim())) {
            return;
        }

        if (chatController != null && chatController.getChatMessageFilter() != null) {
            body = chatController.getChatMessageFilter().filter(body);
        }

        if(presenter != null) {
            // Editing: feed type 260 goes to sendComment, 605 to sendTodoComment and any other
            // type to sendReply. editingMessage must be set.
            if (isEdit) {
                int type = editingMessage.getFeedType();
                if(type == 260) {
                    presenter.sendComment(editingMessage, body, UiText.parseMentions(body, chatLoader.getMembers()));
                } else if(type == 605){
                    presenter.sendTodoComment(editingMessage, body, UiText.parseMentions(body, chatLoader.getMembers()));
                } else {
                    presenter.sendReply(editingMessage, body, UiText.parseMentions(body, chatLoader.getMembers()));
                }
            } else {
                // New message: option 0 goes to sendText, 1 and 2 to sendMessage; any other value
                // sends nothing but still clears the input.
                switch(chatOption){
                    case 0:
                        presenter.sendText(body, UiText.parseMentions(body, chatLoader.getMembers()));
                        break;
                    case 1:
					case 2:
						presenter.sendMessage(body, null, 0L, null, UiText.parseMentions(body, chatLoader.getMembers()));
						break;
					default:
                        break;
                }
                setSending(false);
            }
        }
		// On every path past the empty check, the input is emptied, the mode returns to 2 and the
		// list jumps to its end.
		if (inputEditText != null) {
			inputEditText.setText("");
		}

		chatOption = 2;
		applyInputMode();
        lastTypingTime = 0;

		listView.post(new Runnable() {
			@Override
            public void run() {
				if (adapter != null) {
					listView.setSelection(adapter.getCount() - 1);
				}
			}
		});
	}

    /**
     * true first returns to text input, then hides the send, add, record and voice-root views and
     * shows the edit bar. false restores them and gives the text container a 44 dp margin on the
     * record button's side: right in the default style, left in the classic one.
     */
    private void setEditMode(boolean isEditing) {
		if (isEditing) {
			switchInputMode(false);
			editChatLayout.setVisibility(View.VISIBLE);
			brandingButton.setVisibility(View.INVISIBLE);
			emojiButton2.setVisibility(View.INVISIBLE);
			if (sendLayout != null) {
				sendLayout.setVisibility(View.INVISIBLE);
			}
			recordButton.setVisibility(View.INVISIBLE);

		} else {
			editChatLayout.setVisibility(View.GONE);
			emojiButton2.setVisibility(canAddFile() ? View.VISIBLE : View.INVISIBLE);
			if (sendLayout != null) {
				sendLayout.setVisibility(View.VISIBLE);
			}
			recordButton.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
			if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_DEFAULT) {
				params.setMargins(0, 0, ActivityNav.dpToPx(getActivity(), 44.0F), 0);
			} else {
				params.setMargins(ActivityNav.dpToPx(getActivity(), 44.0F), 0, 0, 0);
			}
			inputContainer.setLayoutParams(params);
		}
	}

	private void setSending(boolean isSending) {
		if(presenter != null) {
			presenter.setSending(isSending);
		}
	}

	/**
	 * true shows the recording row and hides the hint; false does the reverse.
	 */
	private void setMentionVisible(boolean mentionVisible) {
		if (titleText != null) {
			titleText.setVisibility(mentionVisible ? View.GONE : View.VISIBLE);
		}
		if (containerLayout != null) {
			containerLayout.setVisibility(mentionVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Type 200 counts when any of its files is media, type 260 when its board comment has media
	 * with a positive duration; other types and null count as having none.
	 */
	private boolean hasContent(Feed feed) {
		if (feed == null) {
			return false;
		}
		int feedType = feed.getFeedType();
		if (feedType == 200) {
			List<BinderFile> list = feed.getFiles();
			if (list != null) {
				for (BinderFile file : list) {
					if (file != null && file.isMedia()) {
						return true;
					}
				}
			}
		} else if (feedType == 260) {
			Post comment = feed.getBoardComment();
			return comment.hasMedia() && comment.getMediaDuration() > 0;
		}
		return false;
	}

	private void openFile(Feed feed2) {
		if (feed2 == null || !hasContent(feed2)) {
			return;
		}
		// Only type 200 yields an attachment, so a type 260 feed passes hasContent but opens
		// nothing here.
		Attachment file = null;
		int fileType = feed2.getFeedType();
		if (fileType == 200) {
			file = findFirstAttachment(feed2);
		}
		// A local path is used only if the file exists; an empty local path or a missing local
		// file falls back to the remote URL. File types 30 and 70 are
		// viewed, 40 is played, and any other type is ignored.
		if (file != null) {
			String filePath = file.getLocalPath();
			Uri uri = null;
			if (TextUtils.isEmpty(filePath)) {
				filePath = file.getUrl();
				uri = Uri.parse(filePath);
			} else {
				File file2 = new File(filePath);
				if (file2.exists()) {
					uri = UiHelper.getUriForFile(AppResources.getAppContext(), file2);
				} else {
					filePath = file.getUrl();
					uri = TextUtils.isEmpty(filePath) ? null : Uri.parse(filePath);
				}
			}
			// Playback is stopped before the viewer opens.
			if (!TextUtils.isEmpty(filePath)) {
				resetFlowController();
				fileType = file.getFileType();
				switch (fileType) {
					case 30:
					case 70: {
						ActivityNav.viewFile(AppResources.getAppContext(), uri);
						break;
					}
					case 40: {
						ActivityNav.viewFile(AppResources.getAppContext(), uri);
						break;
					}
				}
			}
		}

	}

	private void insertMention(final Feed feed2) {
        if (inputEditText != null && feed2 != null && !TextUtils.isEmpty(MessageChecks.getDisplayName(feed2))) {
            clearComposeState();
			String uname = String.format("@%s", MessageChecks.getDisplayName(feed2).trim());
			int selStart = inputEditText.getSelectionStart();
			Editable body = inputEditText.getText();
			String text = selStart > 0 ? String.format(" %s ", uname) : String.format("%s ", uname);
			body.insert(selStart, text);
			if (!TextUtils.isEmpty(body)) {
				Selection.setSelection(body, body.length());
			}

            this.inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
					inputEditText.requestFocus();
					ActivityNav.toggleSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200L);
		}
	}

	/**
	 * Asks for a to-do text and creates the to-do from the feed with the mentions it contains; a
	 * blank text creates nothing.
	 */
	private void showAddTodoDialog(final Feed feed) {
		if (feed == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
		builder.setTitle(R.string.Add_a_To_Do_item);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.editText);
		builder.setView(view);
		builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityNav.toggleSoftKeyboard((Context) getActivity(), (View) editText);
				String text = editText.getText().toString();
				if (text.trim().length() > 0 && presenter != null) {
					presenter.createTodo(feed, text, UiText.parseMentions(text, chatLoader.getMembers()));
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityNav.toggleSoftKeyboard((Context) getActivity(), (View) editText);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(4);
		dialog.show();
		// getButton is called after show because AlertDialog creates its buttons only then. Done
		// stays disabled until the text has a non-blank character.
		final Button doneButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		doneButton.setEnabled(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0) {
					doneButton.setEnabled(true);
				} else {
					doneButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
	}

	/**
	 * Tears down the old presenter and rewrites the UserBinderVO argument, which getBinderId and
	 * getUserBinder read. It then builds a new presenter, controller config and pending view model
	 * for the binder. The adapter is rebuilt only if the view already made one, and setView is
	 * called last.
	 */
	private void setBinder(Binder3 binder) {
		if (presenter != null) {
			presenter.detach();
			presenter.cleanup();
			presenter = null;
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(binder)));
		}
		presenter = new ChatPresenterImpl();
		this.binder = binder;
		presenter.setBinder(binder);
		// Unlike the presenter from onCreate, this one is set to auto-refresh.
		presenter.setAutoRefresh(true);

		ActionListenerManager manager = ActionListenerManager.getInstance();
		chatController = (ChatControllerImpl) manager.getObject(binder.getBinderId(), "ChatController");
		if (chatController != null) {
			chatConfig2 = chatController.getChatConfig();
		}
		ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.from(binder.getBinderObject()));
		pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
		pendingViewModel.load();
		if (adapter != null) {
			AdapterUtil.unregister(adapter);
			adapter.release();
			chatBinding = adapter = new ChatBinding(AppResources.getAppContext(), (ChatAdapterDataSource) presenter);
			adapter.setCallback(this);
			listView.setAdapter(adapter);
		}
		if (chatLoadingHelper != null) {
			chatLoadingHelper.setup(getActivity(), pendingViewModel, pendingClientLayout, presenter.getUserBinder(), this);
		}
		presenter.setView(this);
	}

    /**
     * Uses the delete_chat_message_dlg tag, so confirming deletes the whole feed through
     * deleteFeed.
     */
    private void showDeleteItemDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
		String title = AppResources.getString(R.string.Delete_Item_);
        String message = AppResources.getString(R.string.confirm_delete_position_comment);
		builder.setTitle(title);
		builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
		builder.setNegativeButton(R.string.Cancel, this);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", feed.getObjectId());
		bundle.putString("itemId", feed.getId());
		builder.setArguments(bundle);
		super.showDialog(builder.build(), "delete_chat_message_dlg");
	}

	/**
	 * Same tag and outcome as showDeleteItemDialog, with text that mentions associated replies.
	 */
	private void showDeleteMessageDialog(Feed msg) {
		if (msg == null) {
			return;
		}

		CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
		String title = AppResources.getString(R.string.Delete_Message);
		String message = AppResources.getString(R.string.Delete_this_message_and_any_associated_replies);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(AppResources.getString(R.string.Delete), this);
		builder.setNegativeButton(AppResources.getString(R.string.Cancel), this);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", msg.getObjectId());
		bundle.putString("itemId", msg.getId());
		builder.setArguments(bundle);
		super.showDialog(builder.build(), "delete_chat_message_dlg");
	}

	/**
	 * Wraps the feed in a BinderFeedVO; onClickPositive's tag_delete_position_comment branch
	 * unwraps it.
	 */
	private void showDeleteConversationDialog(Feed msg) {
		CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
		builder.setTitle(getResources().getString(R.string.Delete_Conversation));
		builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
		builder.setPositiveButton(R.string.Delete, this);
		builder.setNegativeButton(R.string.Cancel, this);
		Bundle bundle = new Bundle();
		BinderFeedVO feedVO = new BinderFeedVO();
		feedVO.setFeed(msg);
		bundle.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
		builder.setArguments(bundle);
		super.showDialog(builder.build(), "tag_delete_position_comment");
	}

	/**
	 * Confirming calls deleteSignFile with the two ids.
	 */
	private void showDeleteSignFileDialog(Feed msg) {
		if (msg == null) {
			return;
		}

		CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
		String title = AppResources.getString(R.string.Dlg_title_delete_file);
		String message = AppResources.getString(R.string.Msg_delete_sign_file);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.Delete, this);
		builder.setNegativeButton(R.string.Cancel, this);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", msg.getObjectId());
		bundle.putString("itemId", msg.getId());
		builder.setArguments(bundle);
		super.showDialog(builder.build(), "delete_sign_file_dlg");
	}

	/**
	 * Sends the opposite of the current favorite state.
	 */
	private void toggleFavorite(Feed msg) {
		if (presenter != null) {
			boolean favorite = msg.isFavorite();
			presenter.setFavorite(msg, !favorite);
		}
	}

	@Override
	public void onBinderEmail(String email) {
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8), BinderEmailFragment.class.getName(), args);
	}

    /**
     * The branding colour goes into the text as "#" plus its hex digits: 0xFF336699 becomes
     * #ff336699. One document and several use different strings; a count of 0 or less hides the
     * holder and leaves the text unchanged.
     */
    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}",
                pendingDocumentsCount);
        if (this.pendingDocumentsHolder != null) {
            this.pendingDocumentsHolder.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingDocumentsText != null && pendingDocumentsCount > 0) {
           if (pendingDocumentsCount == 1)

               pendingDocumentsText.setText(String.format(getResources().getString(R.string.You_have_document_to_sign), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandingColor())));
           else {
               String contents = String.format(getResources().getString(R.string.You_have_documents_to_sign),
                       "#" + Integer.toHexString(ThemeManager.getInstance().getBrandingColor()), pendingDocumentsCount);
               pendingDocumentsText.setText(contents);
           }
        }
    }

    @Override
    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as showPendingDocuments, for active transactions.
     */
    @Override
    public void showActiveTransactions(int activeTransactionsCount) {
        if (activeTransactionsView != null) {
            activeTransactionsView.setVisibility(activeTransactionsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (activeTransactionsText != null && activeTransactionsCount > 0) {
            if (activeTransactionsCount == 1) {
                activeTransactionsText.setText(String.format(getResources().getString(R.string.you_have_one_active_transaction), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandingColor())));
            }
            else {
                String contents = String.format(getResources().getString(R.string.you_have_number_active_transaction),
                        "#" + Integer.toHexString(ThemeManager.getInstance().getBrandingColor()), activeTransactionsCount);
                activeTransactionsText.setText(contents);
            }
        }
    }

    /**
     * Deselects and then syncs, so the panel closes.
     */
    @Override
    public void resetEmojiButton() {
        emojiButton2.setSelected(false);
        toggleEmojiPanel();
    }

    /**
     * The presenter gets the first chance to handle the error, and the generic toast shows only
     * when it declines. Without a presenter nothing is shown.
     */
    @Override
    public void showResourceSharingError(int errorCode, String message) {
        if (presenter != null && !presenter.handleShareError(errorCode, message)) {
            ActivityNav.showToast(AppResources.getAppContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Stops the spinner, re-checks the unread badge 1 s later, and reloads from the pending target
     * feed, or the newest feeds when there is none.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();

            }
        }, 1000);
        loadFeeds(feedEntity, false);
    }

    /**
     * A controller callback may take over; otherwise the loading helper resets and the presenter
     * resends.
     */
    @Override
    public void onSendInvitation(View view) {
        if (presenter != null && presenter.notifyInviteCallback()) {
            Log.i(TAG, "onSendInvitation: notify callback");
            return;
        }
        if (chatLoadingHelper != null) {
            chatLoadingHelper.reset();
        }

        if (presenter != null) {
            presenter.resendInvitation(view);
        }
    }

    /**
     * Rows are rebuilt only when the presenter has updates; the list redraws in any case.
     */
    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            if (presenter.hasUpdates()) {
                adapter.rebuild();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes one character or emoji before the cursor.
     */
    @Override
    public void hideEmojicon(View view) {
        if (inputEditText != null) {
            EmojiAdapter.backspace(inputEditText);
        }
    }

    /**
     * Creates the FlowHost on first use, then plays or shows the feed.
     */
    private void showFlow(FeedVO feedVO) {
        if (flowController == null) {
            initFlowController();
        }
        if (flowController != null) {
            flowController.show(feedVO);
        }
    }

    /**
     * Skips own, deleted or missing actors and returns early when the profile page flag is off.
     * The presenter may consume the click; otherwise a broadcast asks for the member profile.
     */
    private void openMemberProfile(FeedVO feedVO) {
        if (feedVO == null)
            return;
        Actor actor = feedVO.getFeed().getActor();
        if (actor == null || actor.isMyself() || actor.isDeleted()) {
            Log.w(TAG, "openMemberProfile: invalid member!");
            return;
        }
        if (!FeatureFlags.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
            return;
        }
        if (presenter != null) {
            if (presenter.onMemberClicked(actor)) {
                return;
            }
        }
        Intent intent = new Intent(AppActions.ACTION_VIEW_MEMBER_PROFILE);
        BinderMemberVO chatItem = new BinderMemberVO();
        chatItem.setMember(actor);
        intent.putExtra("BinderMemberVO", Parcels.wrap(chatItem));
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * First valid page of a type 200 feed; null for any other feed.
     */
    private Attachment findFirstAttachment(Feed feed) {
        if (feed == null) {
            return null;
        }
        if (feed.getFeedType() == 200) {
            List<Attachment> pages = feed.getPages();
            if (pages != null) {
                for (Attachment attachment : pages) {
                    if (attachment != null && attachment.isValid()) {
                        return attachment;
                    }
                }
            }
        }
        return null;
    }

    public void updateProgress(Feed feed) {
        ProgressBar progressBar = null;
        if (listView != null) {
            if (adapter != null) {
                int position = adapter.getPositionById(feed.getId()) + listView.getHeaderViewsCount();
                // The list position (the adapter's, after the list's header views) must fall inside
                // the visible range before it is turned into a child index. For example, with first
                // visible 10 and position 13, the child is getChildAt(3).
                if (position >= listView.getFirstVisiblePosition()
                        && position <= listView.getLastVisiblePosition()) {
                    ChatAdapterBase.ViewHolder viewHolder = (ChatAdapterBase.ViewHolder) listView
                            .getChildAt(position - listView.getFirstVisiblePosition())
                            .getTag(R.id.tag_key_2);
                    if (viewHolder != null) {
                        progressBar = viewHolder.progressBar;
                    }
                }
            }
        }

        if (progressBar != null) {
            // The bar's tag holds the FeedVO it was bound for, and progress is set only when that
            // row still shows this exact feed object, so a recycled row is left alone.
            FeedVO feedVO = (FeedVO) progressBar.getTag();
            if (feedVO.getFeed() == feed) {
                progressBar.setProgress((int) feed.getProgressPercent());
            }
        }
    }

    private void openRecordingPage(Feed feedEnity) {
        if (feedEnity == null) {
            return;
        }
        openPageForEntity(feedEnity, PageMode.RECORDING_PAGE);
    }

    /**
     * An earlier dialog with the same tag is removed in the same transaction, so one editor shows
     * at a time, and addToBackStack lets back close it.
     */
    public void showDescriptionEditor(String description) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(TAG_MODIFY_DESCRIPTION);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DescriptionEditorDialog dialogFragment = DescriptionEditorDialog.newInstance(description);
        dialogFragment.setPresenter(presenter);
        dialogFragment.show(ft, TAG_MODIFY_DESCRIPTION);
    }

    /**
     * Rebinds only the visible flow row, using the same position arithmetic as updateProgress.
     */
    @Override
    public void refreshFlowItem(FeedVO feedVO) {
        FlowItemViewHolder flowItemHolder = null;
        if (listView != null) {
            if (adapter != null) {
                if (feedVO.getFeed() != null) {
                    int position = adapter.getPositionById(feedVO.getFeed().getId()) + listView.getHeaderViewsCount();
                    if (position >= listView.getFirstVisiblePosition()
                            && position <= listView.getLastVisiblePosition()) {
                        ChatAdapterBase.ViewHolder viewHolder = (ChatAdapterBase.ViewHolder) listView
                                .getChildAt(position - listView.getFirstVisiblePosition())
                                .getTag(R.id.tag_key_2);
                        if (viewHolder != null) {
                            flowItemHolder = viewHolder.flowItemHolder;
                        }
                    }
                }
            }
        }

        // The holder's tag must still be this FeedVO, so a recycled row is not rebound with
        // another feed.
        if (flowItemHolder != null && flowItemHolder.itemView.getTag() == feedVO && feedVO.getFeed() != null) {
            flowItemHolder.bind(feedVO);
        }
    }

    /**
     * Stops playback when a removed feed is being played, removes each feed from the adapter, then
     * redraws once.
     */
    @Override
    public void onFeedsRemoved(List<Feed> list) {
        if (adapter == null)
            return;
        if (list == null || list.isEmpty())
            return;
        for (Feed feed : list) {
            if (flowController != null && flowController.contains(feed)) {
                resetFlowController();
            }
            adapter.removeFeed(feed);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the folder picker in move mode for the file, with the current binder as the source.
     */
    private void openMoveFolderPicker(BinderFile feedEntity) {
        if (feedEntity == null) {
            return;
        }
        Bundle arg = new Bundle();
        arg.putString("sourceBoardId", getBinderId());
        arg.putBoolean("only_show_folders", true);
        arg.putInt("action_module", 2);
        arg.putString("action_type", "action_move_files");
        arg.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        EntityVO fileVO = new BinderFileVO();
        fileVO.setItemId(feedEntity.getId());
        fileVO.setObjectId(feedEntity.getObjectId());
        arg.putParcelable("entity", Parcels.wrap(fileVO));
        arg.putInt("action_id", 126);
        arg.putBoolean("arg_jump_to_select_folder_fragment", true);
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8), SelectFolderFragment.class.getName(), arg, SelectFolderFragment.FRAGMENT_TAG);
    }

    /**
     * Each finished clip moves playback on through playFeedItem.
     */
    @Override
    public void onPlayCompleted(FeedVO feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        playFeedItem(feed);
    }

    /**
     * The presenter keeps the session to forward, and the binder picker is then opened with choice
     * mode 1.
     */
    public void forwardToBinder(ChatSession selectedConversation) {
        if (selectedConversation != null && presenter != null) {
            presenter.setForwardSession(selectedConversation);
            Bundle args = new Bundle();
            args.putInt("page_choice_mode", 1);
            args.putBoolean("show_create_binder", FeatureFlags.getInstance().getBoolean(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", false);
            args.putInt("action_id", 115);
            ActivityNav.navigate(getActivity(),
                    ChatNavigator.getContainerClass(8),
                    SelectBinderFragment.class.getName(),
                    args,
                    "forward_binder_fragment");
        }
    }

    @Override
    public void showPagesSharingError(int errorCode, String message) {
        if (presenter != null && !presenter.handleShareError(errorCode, message)) {
            ActivityNav.showToast(AppResources.getAppContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }



    /**
     * force true shows the pending layout when the controller allows it, then either shows the
     * overlay of a direct conversation or adds the empty header once, and starts the loading
     * helper. force false hides them (the overlay only when the binder is not pending) and sets
     * the pending count to 0.
     */
    @Override
    public void updateUserRelationPending(boolean force) {
        if (pendingClientLayout != null) {
            boolean canShow = true;
            if (chatController != null && chatController.getResendInviteCallback() != null) {
                canShow = chatController.getResendInviteCallback().canShowResendInviteView();
            }
            Log.i(TAG, "onUserRelationPending: canShow={}", canShow);
            pendingClientLayout.setVisibility((force && canShow) ? View.VISIBLE : View.GONE);
        }
        if (force) {
            if (presenter.isDirectConversation()) {
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.layout_chat_header_empty_view, null);
                }
                if (!headerAdded) {
                    listView.addHeaderView(emptyHeaderView);
                    headerAdded = true;
                }
            }
        } else {
            if (presenter.isDirectConversation()) {
                if (overlayView != null && !binder.isPending()) {
                    overlayView.setVisibility(View.GONE);
                }
            } else {
                if (emptyHeaderView != null) {
                    listView.removeHeaderView(emptyHeaderView);
                    headerAdded = false;
                }
            }
        }

        if (force) {
            if (chatLoadingHelper != null) {
                chatLoadingHelper.start();
            }

        } else {
            pendingViewModel.getPendingCount().setValue(0);
        }
    }

    /**
     * Only no-connection errors get the specific title and message; Retry asks the presenter to
     * retry.
     */
    @Override
    public void showNetworkError(int errorCode) {
        RetryDialogBuilder builder = new RetryDialogBuilder(getActivity());
        if(errorCode == Response.ERROR_NO_CONNECTION)
        {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        }
        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.retry();
                }
            }
        });
        builder.show();
    }

    /**
     * When the next feed comes from the same actor it is played next, so consecutive voice notes
     * from one person play in a row. Otherwise playback ends there, and setLandscape(false) is
     * applied unless a recording runs.
     */
    private void playFeedItem(FeedVO feedVO) {
        FeedVO playingFeedVO = adapter.findNextFeed(feedVO);
        if (playingFeedVO != null && feedVO != null) {
            Feed playingFeed = playingFeedVO.getFeed();
            Feed feed = feedVO.getFeed();
            // go on with the next item if both come from the same actor
            if (TextUtils.equals(playingFeed.getActorId(), feed.getActorId())) {
                showFlow(playingFeedVO);
                return;
            }
        }

        if(!isReadOnly) {
            ImageUtils.setLandscape(false, getActivity());
        }
    }

    /**
     * Moves the record button left by x, clamped between 0 and the screen width minus the button
     * width, and containerLayout left by y. With a duration of 0 both moves happen at once.
     */
    private void animateSlide(float x, float y) {
        float newIconPosition = recordButton.getX() - x;
        if (newIconPosition < 0) {
            newIconPosition = 0;
        } else if (newIconPosition > ImageUtils.getScreenSize(getActivity())[0]
                - recordButton.getWidth()) {
            newIconPosition = ImageUtils.getScreenSize(getActivity())[0]
                    - recordButton.getWidth();
        }

        float newContainerPosition = containerLayout.getX() - y;
        ObjectAnimator animatorContainer = ObjectAnimator.ofFloat(containerLayout, "x", containerLayout.getX(), newContainerPosition);
        ObjectAnimator animatorIcon = ObjectAnimator.ofFloat(recordButton, "x", recordButton.getX(), newIconPosition);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorIcon, animatorContainer);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void insertEmojicon(Emojicon emojicon) {
        if (inputEditText != null) {
            EmojiAdapter.input(inputEditText, emojicon);
        }
    }

    /**
     * After recreation the existing child fragment is found again instead of adding a second one.
     */
    private void setupEmojiconFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && emojiconFragment == null) {
            emojiconFragment = EmojiAdapter.newInstance();
            FragmentUtil.addFragment(getChildFragmentManager(), emojiconFragment, null, R.id.layout_emojicon);
        } else {
            emojiconFragment = (EmojiAdapter) FragmentUtil.findFragment(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    public void setDelegate(ConversationItem delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.conversationDelegate = delegate;
    }

    /**
     * Only a flow whose target is a BinderObject is passed to the controller's edit-meet listener.
     */
    public void editMeet(Feed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        BaseEntity meetEntity = flow.getTarget();
        if (meetEntity instanceof BinderObject) {
            if (chatController != null && chatController.getEditMeetActionListener() != null) {
                chatController.getEditMeetActionListener().onAction(null, new MeetImpl((BinderObject) meetEntity));
            }
        }
    }

    /**
     * An empty load only stops the spinner. Older feeds (onTop) are prepended, and the selection
     * moves to the first old row: 30 rows before plus 20 added make 50, and selection 20 keeps the
     * reader's place. On KitKat and later a non-animated append first scrolls the list by −1 px.
     */
    @Override
    public void onFeedsLoaded(List<Feed> list, boolean onTop, boolean animate) {
        if (list == null || list.isEmpty()) {
           refreshLayout.setRefreshing(false);
            return;
        }
        if (adapter != null) {
            if (onTop) {
                final int countBefore = listView.getCount();
                adapter.prependFeeds(list);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                if (scrollToUnread) {
                    scrollToUnread = false;
                    final int pos = adapter.getFirstUnreadPosition();
                    if (pos != -1)
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(pos, 50);
                            }
                        });

                } else {
                    listView.setSelection(listView.getCount() - countBefore);
                }

            } else {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && !animate) {
                    listView.scrollListBy(-1);
                }
                adapter.appendFeeds(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showMoveFailed() {
        ActivityNav.showToast(AppResources.getAppContext(), R.string.Failed_to_move);
    }

    /**
     * true shows the input and its container unconditionally. false sets the input, text layout
     * and container from the group's send permission, and the record button from its voice
     * permission; both count as allowed without a group manager.
     */
    private void updateInputVisibility(boolean needClear) {
        if (needClear) {
            if (inputEditText != null) {
                inputEditText.setVisibility(View.VISIBLE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (presenter == null)
                return;
            boolean canSendMessage = true;
            if (CoreSession.getInstance().getGroupManager() != null) {
                canSendMessage = CoreSession.getInstance().getGroupManager().canSendMessage();
            }
            if (inputEditText != null) {
                inputEditText.setVisibility(canSendMessage ? View.VISIBLE : View.GONE);
            }
            if (inputTextLayout != null) {
                inputTextLayout.setVisibility(canSendMessage ? View.VISIBLE : View.GONE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(canSendMessage ? View.VISIBLE : View.GONE);
            }
            boolean toggleRecord = true;
            if (CoreSession.getInstance().getGroupManager() != null) {
                toggleRecord = CoreSession.getInstance().getGroupManager().isVoiceMessageAllowed();
            }
            if (recordButton != null) {
                recordButton.setVisibility(toggleRecord ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The classic style only gets a click that flips between text and hold-to-talk, and returns
     * early, so expandIcon is built only in the default style. The default style wires the
     * slide-to-cancel label and a gesture detector on the button: a long press records while held,
     * a double tap records until the next tap, and a single tap opens voice mode briefly.
     */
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
            // Dragging the label during a double-tap recording moves the recording row. Past a
            // third of the screen width, 360 px on a 1 080 px screen, to the right in classic and
            // to the left otherwise, the recording is discarded and the views spring back.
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
                                if (xBefore == 0)
                                    xBefore = dis;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Only a double-tap recording can be slid away from the label.
                                if (isReadOnly && isCanceling) {
                                    // 移动距离偏移量
                                    float detX = dis - event.getRawX();
                                    slideRecordButton(detX);
                                    dis = event.getRawX();

                                    boolean isRecordCancled;
                                    if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        // 移动x轴位置超过屏幕三分之一距离
                                        isRecordCancled = (event.getRawX() - xBefore) > ImageUtils
                                                .getScreenSize(getActivity())[0]
                                                        / 3f;
                                    } else {
                                        // 移动x轴位置超过屏幕三分之一距离
                                        isRecordCancled = (event.getRawX() - xBefore) < -ImageUtils
                                                .getScreenSize(getActivity())[0]
                                                        / 3f;
                                    }
                                    if (isRecordCancled) {
                                        discardRecording();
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

                        // A long press starts a held recording unless a double-tap recording runs,
                        // and only with the permission already granted. Removing MSG_RESET_TIMER
                        // cancels a 3 s auto-return left by an earlier single tap.
                        @Override
                        public void onLongPress(MotionEvent e) {
                            if (isCanceling)
                                return; // live audio recording started
                            if (checkRecordPermission()) {
                                timerHandler.removeMessages(MSG_RESET_TIMER);
                                holdingToTalk = true;
                                isCanceling = false;
                                isPendingSend = false;
                                if (!isRecordingVoice) {
                                    switchInputMode(true);
                                }
                                updateRecordButton(103);
                                startRecording();
                                positionRecordIndicator();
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
                    // During a double-tap recording a single tap stops and uploads it; otherwise
                    // the tap opens voice mode with the hint and the 3 s auto-return.
                    // isPendingSend blocks a further tap until it is cleared.
                    if (isPendingSend)
                        return false;
                    isPendingSend = true;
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
                    // While recording, a double tap stops, uploads and returns to text. Otherwise
                    // it starts a tap-to-record session shown by the stop icon.
                    if (!checkRecordPermission()) {
                        return false;
                    }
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
                    updateRecordButton(104);
                    startRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            // Down remembers the start x and tells the presenter that recording may begin. Move
            // during a held recording drags the views and discards past a third of the screen
            // width. Up or cancel of a held press queues the UI-only cancel after 300 ms. Every
            // event also goes to the gesture detector, and returning true keeps the stream coming
            // here.
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                float startX = 0, xBefore = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Start positions are taken on the first touch, and again on any touch after
                    // they were 0.
                    if (recordStartX == 0) recordStartX = recordButton.getX();
                    if (recordStartY == 0) recordStartY = containerLayout.getX();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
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
                            if (isReadOnly && holdingToTalk) {
                                // 移动距离偏移量
                                float detX = xBefore - event.getRawX();
                                expandInput(detX);
                                xBefore = event.getRawX();
                                boolean isRecordCancled;
                                if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    // 移动x轴位置超过屏幕三分之一距离
                                    isRecordCancled = (event.getRawX() - startX) > ImageUtils
                                            .getScreenSize(getActivity())[0]
                                                    / 3f;
                                } else {
                                    // 移动x轴位置超过屏幕三分之一距离
                                    isRecordCancled = (event.getRawX() - startX) < -ImageUtils
                                            .getScreenSize(getActivity())[0]
                                                    / 3f;
                                }
                                if (isRecordCancled) {
                                    discardRecording();
                                    if (startX != 0) {
                                        startX = 0;
                                        animateRecordButtonBack();
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // The code MSG_RESET_RECORDING_MODE is 4, so this reaches the
                            // MSG_CANCEL_RECORDING_UI_ONLY case 300 ms later.
                            if (holdingToTalk) {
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
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
        // The indicator is added to the window's decor view at 88 dp square, which lets
        // positionRecordIndicator place it by window coordinates over the button.
        expandIcon = new ImageView(getContext());
        expandIcon.setImageResource(R.drawable.chat_action_record);
        expandIcon.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(ThemeManager.getInstance().getPrimaryColor());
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

    /**
     * The dialog is kept in the dialog field, so updateItems can close it if the upload finishes
     * first.
     */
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
        builder.setArguments(args);
        dialog = builder.build();
        super.showDialog(dialog, "cancel_uploading_dlg");
    }

    /**
     * Parses the given string as a URL and opens it; blank strings are ignored.
     */
    @Override
    public void openWebLink(String binderId) {
        if (!TextUtils.isEmpty(binderId)) {
            URL webUrl = null;
            try {
                webUrl = new URL(binderId);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ActivityNav.openUrl(getActivity(), webUrl);
        }
    }

    /**
     * Statuses 200, 201 and 606 count; checkAuthAndShowContextMenu asks for the second-factor
     * check only for these.
     */
    private boolean isSuccessStatus(FeedVO feedVO) {
        int status = feedVO.getStatus();
        return status == 200 || status == 201
                || status == 606;
    }

    /**
     * The object is cast to BinderTodo and opened through the delegate; without a delegate nothing
     * happens.
     */
    private void showTodoDetail(Object obj) {
        if (conversationDelegate != null) {
            conversationDelegate.openEntityOrTodo((BinderTodo) obj, true);
        }
    }

    /**
     * With flag false, the controller's copy listener is told first; failing that, the delegate
     * opens the target binder when the jump flag is on.
     */
    @Override
    public void onResourceCopied(UserBinder binder, boolean flag) {
        ActivityNav.showToast(AppResources.getAppContext(), R.string.Copied_Successfully);
        if (!flag) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (conversationDelegate != null
                    && FeatureFlags.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                conversationDelegate.openTargetBinderAfterCopied((Binder3) binder);
            }
        }
    }

    /**
     * Same colour formatting as showPendingDocuments: one invite and several use different
     * strings, and 0 hides the panel.
     */
    @Override
    public void updatePendingInvites(int inviteCount) {
        if (mentionPanel != null) {
            mentionPanel.setVisibility(inviteCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (pendingInvitesText != null && inviteCount > 0) {
            if (inviteCount == 1) {
                final String colorCode = "#"
                        + Integer.toHexString(ThemeManager.getInstance().getBrandingColor());
                pendingInvitesText
                        .setText(String
                                .format(getResources().getString(
                                        R.string.you_have_one_pending_invites_to_approve),
                                        colorCode));
            } else {
                final String colorCode = "#"
                        + Integer.toHexString(ThemeManager.getInstance().getBrandingColor());
                final String text = String
                        .format(getResources().getString(
                                R.string.you_have_number_pending_invites_to_approve), colorCode,
                                inviteCount);
                pendingInvitesText.setText(text);
            }
        }
    }

    /**
     * Opens the first reference of the to-do that is a BinderFile, or an Attachment not marked
     * deleted; other entity kinds are skipped.
     */
    private void openFirstAttachment(Feed feed, PageMode mode) {
        if (null == feed) {
            return;
        }
        ResourceList resourceList = feed.getTodoReference();
        if (resourceList == null || resourceList.isDeleted()) {
            return;
        }
        List<BaseEntity> lResources = resourceList.getReferences();
        if (lResources == null || lResources.isEmpty()) {
            return;
        }
        for (BaseEntity entity : lResources) {
            if (!(entity instanceof com.belrazo.binder.model.entity.Attachment)) {
                if (entity instanceof BinderFile) {
                    BinderFile attachment = (BinderFile) entity;
                    openPageOf(feed, mode, attachment);
                    break;
                }
            } else {
                com.belrazo.binder.model.entity.Attachment attachment =
                        (com.belrazo.binder.model.entity.Attachment) entity;
                if (!attachment.isDeleted()) {
                    openPageOf(feed, mode, attachment);
                    break;
                }
            }
        }
    }

    /**
     * After recreation the old fragment is removed and a new one added, so it is bound to the
     * current parent fragment. On a first creation one is added. On a view rebuild with the
     * fragment kept, it is found and its host updated. The parent fragment must implement
     * PendingStore.Listener.
     */
    private void setupChatButtons(Bundle savedInstanceState) {
        // Set up the chat buttons fragment
        String reqFrom = "CHAT";
        if (savedInstanceState != null) {
            emojiController = (PendingStore) FragmentUtil
                    .findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (emojiController != null) {
                // clear the old emojiController
                FragmentUtil.removeFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            }
            // get the new emojiController
            emojiController = PendingStore.newInstance((PendingStore.Listener) getParentFragment(),
                    getBinderId(), false);
            Bundle args = emojiController.getArguments();
            args.putString("REQUEST_FROM", reqFrom);
            FragmentUtil.addFragment(getChildFragmentManager(), emojiController, args,
                    R.id.layout_chat_buttons);
        } else if (emojiController == null) {
            // get the new emojiController
            emojiController = PendingStore.newInstance((PendingStore.Listener) getParentFragment(),
                    getBinderId(), false);
            Bundle args = emojiController.getArguments();
            args.putString("REQUEST_FROM", reqFrom);
            FragmentUtil.addFragment(getChildFragmentManager(), emojiController, args,
                    R.id.layout_chat_buttons);
        } else {
            emojiController = (PendingStore) FragmentUtil
                    .findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (emojiController != null) {
                emojiController.setHost((PendingStore.Listener) getParentFragment());
            }
        }
    }

    /**
     * Restarts recording for the pending voice feed if a press is still active, adds own feeds to
     * the adapter, and hands the feeds' actors to the typing handler.
     */
    @Override
    public void onFeedsUpdated(List<Feed> feeds, boolean isSelf) {
        if (adapter == null) {
            return;
        }
        if (feeds != null && !feeds.isEmpty()) {
            for (Feed feed : feeds) {
                // Reference comparison: only the exact feed object the recording was started for
                // matches.
                if (null != pendingAudioItem && pendingAudioItem.getFeed() == feed) {
                    if (null != timerHandler) timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holdingToTalk || isCanceling) {
                                startRecording();
                            }
                        }
                    });
                    pendingAudioItem = null;
                }
            }
            // Feeds are added only when isSelf; order follows presenter.isReversed, and a missing
            // presenter takes the reversed path.
            if (isSelf) {
                if (presenter != null && !presenter.isReversed()) {
                    adapter.addFeeds(feeds);
                } else {
                    adapter.addFeedsReversed(feeds);
                }
                adapter.notifyDataSetChanged();
            }

            List lActors = new ArrayList<>();
            for (Feed feed : feeds) {
                lActors.add(feed.getActor());
            }
            // Actors of the new feeds go to the typing handler as a refresh with arg1 1, which
            // drops them from the typing list. Nothing is sent while the presenter is loading.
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

    /**
     * chatConfig is the shared ChatLoader, so these actors also feed mentions.
     */
    @Override
    public void onItemsChanged(List<Actor> actors) {
        UiText.bindActors(chatConfig, actors);
    }

    /**
     * Called by the presenter once it has a feed for the recording. From here the recording counts
     * as running: isReadOnly is set, playback dismissed, the screen kept on, the timer started
     * and, in the default style, the dot blinks.
     */
    @Override
    public void onStartRecording(Feed recordingFeed) {
        Log.d(TAG, "startRecording");
        if (recordingFeed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }
        pendingAudioItem = FeedVO.fromFeed(recordingFeed);
        if (null != pendingAudioItem) {
            isReadOnly = true;
            if (flowController != null) {
                flowController.dismiss();
            }
            ImageUtils.setKeepScreenOn(true, getActivity());
            ChatInputHelper.getInstance().reset();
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

    /**
     * Shifts containerLayout left by the given size at once; a negative size moves it right.
     */
    private void slideRecordButton(float size) {
        ObjectAnimator mAnimator1 = ObjectAnimator.ofFloat(containerLayout, "x",
                containerLayout.getX(), containerLayout.getX() - size);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mAnimator1);
        set.setDuration(0);
        set.start();
    }

    /**
     * The add button starts disabled until updateToolbar enables it, and hides when files cannot
     * be added.
     */
    private void setupAddButton(View rootView, boolean isPlayedAudioListening) {
        emojiButton2 = rootView.findViewById(R.id.iv_addbutton);
        emojiButton2.setEnabled(false);
        emojiButton2.setSelected(isPlayedAudioListening);
        if (!canAddFile()) {
            emojiButton2.setVisibility(View.GONE);
        } else {
            emojiButton2.setVisibility(View.VISIBLE);
        }
        // The tips bubble shows 100 ms later, once per install until dismissed, and only when the
        // flag is on and files can be added.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_tips_view) && canAddFile()
                && ((Boolean) PreferenceUtil.get(AppResources.getAppContext(), "sharing_content_tips", true)).booleanValue()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareTips(emojiButton2);
                }
            }, 100);
        }

        View.OnClickListener onClickListener = null;
        // Without two-factor, the click only goes to the controller's add-files listener. With it,
        // opening runs the second-factor check first and toggles on success, while closing an
        // already selected button skips the check.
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

                    if (chatController != null && chatController.get2FAActionListener() != null
                            && !emojiButton2.isSelected()) {
                        chatController.get2FAActionListener().onAction(emojiButton2, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: "
                                        + "result = {}", result);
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
            // Syncs the panel with the selection set above, such as a restored ToolbarState.
            toggleEmojiPanel();
        }

        emojiButton2.setOnClickListener(onClickListener);
    }

    /**
     * Progress of local upload feeds is patched in place; other items trigger a full update.
     */
    @Override
    public void updateItems(List<Feed> items) {
        if (adapter == null) {
            return;
        }
        boolean notify = false;
        for (Feed item : items) {
            // Closes the cancel-upload dialog when its feed now comes from the server with the
            // same ids.
            if (dialog != null && dialog.isAdded()) {
                String objectId = dialog.getArguments().getString("objectId");
                String itemId = dialog.getArguments().getString("itemId");
                if (item.isServerFeed()
                        && item.getObjectId().equals(objectId)
                        && item.getId().equals(itemId)) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            // Local feeds of progress type 10 are updated in place instead of refreshing the list
            if (!item.isServerFeed() && item.getProgressType() == 10) {
                updateProgress(item);
            } else {
                notify = true;
            }
        }
        // If any item needs it, the whole list goes to updateFeeds.
        if (notify) {
            adapter.updateFeeds(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The caller's tag decides which delete runs on confirmation: delete_todo_dlg or
     * delete_pure_todo_dlg.
     */
    private void showDeleteTodoDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        String title = AppResources.getString(R.string.Confirm);
        String content = AppResources.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setArguments(extras);
        super.showDialog(builder.build(), tag);
    }

    /**
     * showPlaceHolder shows the placeholder and hides the spinner. Otherwise the spinner shows
     * only when animate is set and the user is admin or owner. An open emojiPanel stays open only
     * when animate is set. The add button is enabled here. A false animate also leaves edit mode,
     * and input visibility is applied last.
     */
    @Override
    public void updateToolbar(boolean animate, boolean showPlaceHolder) {
        boolean showEmoji = false;
        if (showPlaceHolder) {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }

            if (emptyView != null) {
                GroupManager binder = CoreSession.getInstance().getGroupManager();
                boolean isShow = animate && (binder.isAdmin()
                        || binder.isOwner());
                emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
        if (emojiPanel != null) {
            showEmoji = (emojiPanel.getVisibility() == View.VISIBLE);
            if (showEmoji) {
                emojiPanel.setVisibility(animate ? View.VISIBLE: View.GONE);
            }
        }

        if (emojiButton2 != null) {
            emojiButton2.setEnabled(true);
            emojiButton2.setSelected(showEmoji);
        }
        if (!animate) {
            clearComposeState();
        }
        updateInputVisibility(false);
    }

    /**
     * Binds the input, its mention adapter, its listeners and the add button.
     */
    private void initInputView(final View view, Bundle savedInstanceState) {
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_et_input);
        inputEditText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        // The mention adapter is attached only outside tablet mode.
        if (!ImageUtils.isTabletMode(getActivity())) {
            inputEditText.setAdapter(mentionAdapter);
        }
        inputEditText
                .setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.AutoMentionListener() {
                    @Override
                    public void onAutoMention(CharSequence text) {
                        if (null != mentionAdapter) {
                            mentionAdapter.setMentionKeyword(text.toString());
                        }
                    }
                });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the send, record and add buttons and the input margin on every
                // change, and reports typing and mentions to the presenter.
                boolean hasText = !TextUtils.isEmpty(s);
                if (brandingButton != null) {
                    boolean isOwner = true;
                    if (CoreSession.getInstance().getGroupManager() != null) {
                        isOwner = CoreSession.getInstance().getGroupManager().isOwner();
                    }
                    // Send shows when not editing and there is text, or when no record button
                    // would take its place (no voice in the default style, or no voice and no
                    // files in classic). The user must also be group owner, which counts as true
                    // without a group manager.
                    boolean visibleFlag = editingMessage == null && (hasText
                            || (!canRecordVoice() && getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC)
                            || (!canRecordVoice() && getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));
                    brandingButton.setVisibility(visibleFlag && isOwner
                            ? View.VISIBLE
                            : View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    // The 44 dp margin keeps room for the record button, which shows only for
                    // empty input.
                    if (!hasText && editingMessage == null && canRecordVoice()) {
                        if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            params.setMargins(ActivityNav.dpToPx(getActivity(), 44.0F), 0, 0, 0);
                        } else {
                            params.setMargins(0, 0, ActivityNav.dpToPx(getActivity(), 44.0F), 0);
                        }
                    } else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    contentLayout.setLayoutParams(params);
                }
                if (!hasText) {
                    mentionTriggered = false;

                }
                if (recordButton != null && canRecordVoice()) {
                    recordButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }
                if (emojiButton2 != null && canAddFile()) {
                    emojiButton2.setVisibility(editingMessage == null && !hasText ? View.VISIBLE : View.GONE);
                }
                // Report typing activity at most once every 4 seconds
                if (System.currentTimeMillis() - 4000L > lastTypingTime) {
                    lastTypingTime = System.currentTimeMillis();
                    if (presenter != null) {
                        presenter.onTypingActivity();
                    }
                }
                // The presenter hears about '@' once until the input is emptied.
                if (!mentionTriggered && s.toString().contains("@")) {
                    if (presenter != null) {
                        mentionTriggered = true;
                        presenter.onMentionTriggered();
                    }
                }

                if (editSaveText != null) {
                    boolean flag = !TextUtils.isEmpty(s.toString().trim());
                    editSaveText.setEnabled(flag);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityNav.hideKeyboard(inputEditText.getContext(), inputEditText);
                return false;
            }
        });
        // In to-do mode, a delete key on an empty input returns to normal mode.
        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onDelKeyPressed() {
                if (chatOption == 0) {
                    if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                        resetChatOption();
                    }
                }
            }
        });
        if (savedInstanceState != null) {
            // Restore the toolbar state
            boolean toolbarState = savedInstanceState.getBoolean("ToolbarState");
            setupAddButton(view, toolbarState);
        } else {
            setupAddButton(view, false);
        }
    }

    /**
     * Users with calls disabled get no dialog. Confirming goes to the dial_missed_call_dlg branch
     * of onClickPositive.
     */
    private void showCallBackDialog(Actor actor) {
        if (actor == null) {
            return;
        }
        if (actor.isCallDisabled()) {
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        String title = AppResources.getString(R.string.You_are_about_to_make_a_call);
        String content = AppResources.getString(R.string.You_are_about_to_call_back,
                new Object[]{DisplayNameUtils.getDisplayName(actor)});
        builder.setTitle( title);
        builder.setMessage(content);
        Bundle extras = new Bundle();
        extras.putString("objectId", actor.getObjectId());
        extras.putString("itemId", actor.getId());
        builder.setArguments(extras);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dial_missed_call_dlg");
    }


    @Override
    public void postCallFeedMessage(Actor actor, long timestamp) {
        // Nothing is posted for the current user, or while a presenter exists and reports itself
        // inactive (the chat is not on screen).
        if (actor == null || actor.isMyself() ||
                (presenter != null && !presenter.isActive())) {
            return;
        }

        List<Actor> actorList = new ArrayList<Actor>();
        actorList.add(actor);
        // What 1 with arg1 2 is the show case that records the actor under the given timestamp and
        // schedules the 7 s clear.
        Message msg = handler.obtainMessage(1, 2, 0, actorList);
        Bundle data = new Bundle();
        data.putLong("chat_feed_timestamp", timestamp);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Order of choice: the page of a page comment, then the page of a position comment held by the
     * flow, then the file when there is no first page, else a page from the list.
     */
    private void openPageForEntity(Feed entity, PageMode pageMode) {
        if (entity == null) {
            return;
        }
        if (entity.getPageComment() != null) {
            Attachment attachment = entity.getPageComment().getPage();
            if (null != attachment) {
                openPageOf(entity, pageMode, attachment);
                return;
            }
        }
        if (entity.getFlow() != null && entity.getFlow().getTodo() != null && entity.getFlow().getTodo() instanceof PositionComment) {
            PositionComment pageComment = (PositionComment)entity.getFlow().getTodo();
            Attachment attachment = pageComment.getPage();
            if (null != attachment) {
                openPageOf(entity, pageMode, attachment);
                return;
            }
        }
        if (entity.getFirstPage() == null) {
            openPageOf(entity, pageMode, entity.getFile());
        } else {
            Attachment file = null;
            List<Attachment> pages = entity.getPages();
            if (pages != null) {
                // Stops at the first page not marked missing; if every page is missing, file holds
                // the last one.
                for (int i = 0; i < pages.size(); i++) {
                    file = pages.get(i);
                    if (file != null && !file.isFileMissing()) {
                        break;
                    }
                }
            }
            openPageOf(entity, pageMode, file);
        }
    }

    /**
     * Updates the shared ChatLoader that the input uses for suggestions.
     */
    @Override
    public void updateMentionList(List<Actor> chatUserList) {
        UiText.bindActors(mentionAdapter, chatUserList);
    }

    private void showDeleteReplyDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        String title = AppResources.getString(R.string.Delete_Reply);
        String content = AppResources.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(AppResources.getString(R.string.Delete), this);
        builder.setNegativeButton(AppResources.getString(R.string.Cancel), this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setArguments(extras);
        super.showDialog(builder.build(), tag);
    }

    /**
     * The same delta moves both the button and the recording row, then the indicator follows the
     * button.
     */
    private void expandInput(float downY) {
        animateSlide(downY, downY);
        positionRecordIndicator();
        expandIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the row's action state and redraws; rows without an action state are left alone.
     */
    private void setItemAction(FeedVO feedVo, ItemAction action) {
        if (feedVo == null || feedVo.getActionState() == null) {
            return;
        }
        feedVo.getActionState().setAction(action);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * menuInfo.position is a list position, headers counted, so it is checked against
     * getListItemCount before getItemAtPosition.
     */
    private void handleContextMenuItem( MenuItem item ) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if( menuInfo.position < 0 || menuInfo.position >= getListItemCount()) {
            Log.i( "chat_fragment", "java.lang.IndexOutOfBoundsException  return" );
            return;
        }

        FeedVO feedVo = ( FeedVO ) listView.getItemAtPosition( menuInfo.position );
        if( feedVo == null ) return;

        Feed feed = feedVo.getFeed();

        switch( item.getItemId()) {
            case 100: {
                // Type 7 rows copy through getTextForCopy; others copy their comment source as
                // edit text.
                if( feedVo.getType() == 7 ) {
                    String text = MessageChecks.getTextForCopy( feed );
                    ClipboardHelper.copyToClipboard( getActivity(), text );
                    break;
                }
                String text = CommentHelper.toEditText( MessageChecks.getCommentSource( feed ));
                ClipboardHelper.copyToClipboard( getActivity(), text );
                break;
            }

            case 101:
                // With the flag, deletion asks first. Without it, feeds with attachments ask, and
                // feeds without are deleted at once.
                if( FeatureFlags.getInstance().isEnabled( R.bool.enable_show_delete_message )) {
                    showDeleteMessageDialog( feed );
                } else {
                    if( MessageChecks.getAttachmentCount( feed ) > 0 ) {
                        showDeleteItemDialog( feed );
                    } else if( presenter != null ) {
                        (( ChatPresenter ) presenter ).deleteFeed( feed, false );
                    }
                }
                break;

            case 102:
                selectFeedItem( feedVo, true );
                break;

            case 103: {
                // Forwards the comment's rich text when present, else its plain text, to a binder
                // chosen in SelectBinderFragment.
                Post post = feed.getBoardComment();
                if( post == null ) break;
                String data = !TextUtils.isEmpty( post.getRichText()) ? post.getRichText() : post.getText();
                Bundle bundle = new Bundle();
                bundle.putBoolean( "show_create_binder",
                        FeatureFlags.getInstance().isEnabled( R.bool.enable_create_binder ));
                bundle.putBoolean( "show_current_binder", false );
                bundle.putString( "data", data );
                bundle.putInt( "action_id", 114 );
                ActivityNav.navigate( getActivity(), ChatNavigator.getContainerClass( 8 ),
                        SelectBinderFragment.class.getName(), bundle, "forward_binder_fragment" );
                break;
            }

            case 104: {
                // Sends the comment's plain text again as a new message, with its mentions.
                Post post = feed.getBoardComment();
                if( post == null ) break;
                String text = post.getText();
                if( !TextUtils.isEmpty( text )) {
                    if( presenter != null ) {
                        (( ChatPresenter ) presenter ).sendMessage( text, null, 0L, null, UiText.parseMentions( text, chatConfig.getMembers()));
                    }
                }
                break;
            }

            case 105:
                if( FeatureFlags.getInstance().isEnabled( R.bool.enable_show_delete_message )) {
                    showDeleteMessageDialog( feed );
                } else {
                    if( feed != null ) {
                        if( presenter != null ) {
                            (( ChatPresenter ) presenter ).deleteFeed( feed, false );
                        }
                    }
                    // Without the flag, playback is also reset when the flow host held this item.
                    if( flowController != null && flowController.consumeItem( feedVo )) {
                        resetFlowController();
                    }
                }
                break;

            case 106: {
                if( feed == null ) break;
                ImageEntity entity = feed.getTodo();
                if( entity == null ) break;
                String name = entity.getName();
                ClipboardHelper.copyToClipboard( getActivity(), name );
                break;
            }

            case 107: {
                if( feed == null ) break;
                ChatSession session = feed.getTodo();
                if( session == null ) break;
                showTodoDetail( session );
                break;
            }

            case 108:
                showDeleteTodoDialog( feed, "delete_todo_dlg" );
                break;

            case 110:
                if( feed == null ) break;
                toggleFavorite( feed );
                break;

            case 111:
                startTextEdit( feedVo, feed.getBoardComment());
                break;

            case 112:
                if( presenter != null ) {
                    (( ChatPresenter ) presenter ).updateFlow( feed.getFlow(), true );
                }
                break;

            case 113:
                // Type 9 rows are meets: feed type 804 opens through the presenter with the
                // recording sequence, others open their meet URL. Flow items open their resource,
                // and anything else opens its file.
                if( feedVo.getType() == 9 ) {
                    UserBinder meet = feed.getMeet();
                    if( feedVo.getFeed().getFeedType() == 804 ) {
                        presenter.openMeet( feedVo.getFeed(), meet, feed.getSessionRecordingSequence());
                        break;
                    }
                    if( meet != null ) {
                        String meetUrl = meet.getMeetUrl();
                        if( !TextUtils.isEmpty( meetUrl )) {
                            MeetLauncher.openMeetUrl( meetUrl );
                        }
                    }
                    break;
                }
                if( feedVo.isFlowItem()) {
                    onResourceSelected( feed, feed.getResource());
                    break;
                }
                openFile( feed.getFile());
                break;

            case 114:
                // Only this target is set for pickAttachment; the other two are cleared.
                pendingMessageVo = feedVo;
                pendingFile = null;
                currentFile = null;
                pickAttachment();
                break;

            case 115:
                NavigationHelper.openTarget( feed.getTarget());
                break;

            case 116:
                if( presenter != null ) {
                    (( ChatPresenter ) presenter ).updateFlow( feed.getFlow(), false );
                }
                break;

            case 117: {
                List<BinderFile> files = new ArrayList<>();
                // Files to copy: the first page's file when there are pages; else the resource's
                // file; else the single file when the list is empty; else every file.
                List<BinderPage> pages = (List) feed.getPages();
                if( ListHelper.isEmpty( pages )) {
                    FeedResource resource = feed.getResource();
                    if( resource != null ) {
                        files.add( resource.getBinderFile());
                    } else if( feed.getFiles().isEmpty() && feed.getFile() != null ) {
                        files.add( feed.getFile()); // a feed of one file names it alone
                    } else {
                        files.addAll( feed.getFiles());
                    }
                } else {
                    files.add( pages.get( 0 ).getBinderFile());
                }
                shareAttachments( feed, files, pages );
                break;
            }

            case 118:
                forwardFeed( feed );
                break;

            case 119:
                if( FeatureFlags.getInstance().isEnabled( R.bool.enable_show_delete_message )) {
                    showDeleteReplyDialog( feed, "delete_chat_reply_dlg" );
                } else {
                    if( feed != null ) {
                        if( presenter != null ) {
                            (( ChatPresenter ) presenter ).deleteChatReply( feed );
                        }
                    }
                }
                break;

            case 120:
                showDeleteFileDialog( feed, "delete_flow_attachment_dlg" );
                break;

            case 121:
                startTextEdit( feedVo, MessageChecks.getCommentSource( feed ));
                break;

            case 122:
                startTextEdit( feedVo, feed.getPageComment());
                break;

            case 123:
                startTextEdit( feedVo, feed.getPagePositionComment());
                break;

            case 124:
                if( FeatureFlags.getInstance().isEnabled( R.bool.enable_show_delete_message )) {
                    showDeleteReplyDialog( feed, "delete_page_reply_dlg" );
                } else {
                    if( feed != null ) {
                        if( presenter != null ) {
                            (( ChatPresenter ) presenter ).deletePageComment( feed );
                        }
                    }
                }
                break;

            case 125:
                startTextEdit( feedVo, feed.getTodoComment());
                break;

            case 126:
                if( FeatureFlags.getInstance().isEnabled( R.bool.enable_show_delete_message )) {
                    showDeleteReplyDialog( feed, "delete_todo_reply_dlg" );
                } else {
                    if( feed != null ) {
                        if( presenter != null ) {
                            (( ChatPresenter ) presenter ).deleteTodoReply( feed );
                        }
                    }
                }
                break;

            case 127:
                showDeleteFileDialog( feed, "delete_todo_attachment_dlg" );
                break;

            // Page references are converted to their files here, so pages stays empty.
            case 128: {
                List<BinderFile> files = new ArrayList<>();
                ArrayList<BinderPage> pages = new ArrayList<>();
                for( BaseEntity entity : feed.getTodoReference().getReferences()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    } else if( entity instanceof BinderPage ) {
                        files.add((( BinderPage ) entity ).getBinderFile());
                    }
                }
                shareAttachments( feed, files, pages );
                break;
            }

            case 129: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for( BaseEntity entity : feed.getFlowReference().getReferenceFiles()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    } else if( entity instanceof BinderPage ) {
                        pages.add(( BinderPage ) entity );
                    }
                }
                shareAttachments( feed, files, pages );
                break;
            }

            case 130: {
                List<BinderFile> files = new ArrayList<>();
                for( BaseEntity entity : feed.getTodoReference().getReferences()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    } else if( entity instanceof BinderPage ) {
                        files.add((( BinderPage ) entity ).getBinderFile());
                    }
                }
                openFile( files.get( 0 ));
                break;
            }

            case 131: {
                List<BinderFile> files = new ArrayList<>();
                for( BaseEntity entity : feed.getFlowReference().getReferenceFiles()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    }
                }
                openFile( files.get( 0 ));
                break;
            }

            case 132: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for( BaseEntity entity : feed.getTodoReference().getReferences()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    } else if( entity instanceof BinderPage ) {
                        pages.add(( BinderPage ) entity );
                    }
                }
                // A file reference wins over a page reference as the target; pendingMessageVo is
                // cleared so it does not take precedence.
                if( !files.isEmpty()) {
                    pendingFile = files.get( 0 );
                } else if( !pages.isEmpty()) {
                    currentFile = pages.get( 0 );
                }
                pendingMessageVo = null;
                pickAttachment();
                break;
            }

            case 133: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for( BaseEntity entity : feed.getFlowReference().getReferenceFiles()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    } else if( entity instanceof BinderPage ) {
                        pages.add(( BinderPage ) entity );
                    }
                }
                if( !files.isEmpty()) {
                    pendingFile = files.get( 0 );
                } else if( !pages.isEmpty()) {
                    currentFile = pages.get( 0 );
                }
                pendingMessageVo = null;
                pickAttachment();
                break;
            }

            case 134:
                showTodoDetail( feed.getTodo());
                break;

            case 135:
                openFlow( feedVo, false );
                break;

            case 136:
                showDeleteFileDialog( feed, "delete_pages_dlg" );
                break;

            case 137:
                showDeleteTodoDialog( feed, "delete_pure_todo_dlg" );
                break;

            case 138:
                showTodoDetail( feed.getTodo());
                break;

            case 139:
                openFlow( feedVo, false );
                break;

            // Opens the first page's file, else the resource's file, else the first of the feed's
            // files.
            case 140: {
                List<BinderPage> pages = (List) feed.getPages();
                BinderFile file;
                if( ListHelper.isEmpty( pages )) {
                    FeedResource resource = feed.getResource();
                    file = resource != null ? resource.getBinderFile() : feed.getFiles().get( 0 );
                } else {
                    file = pages.get( 0 ).getBinderFile();
                }
                openFile( file );
                break;
            }

            default:
                break;
        }
    }

    /**
     * Does nothing while recording. A controller listener gets the avatar first; otherwise another
     * user's name is inserted as a mention and the text input is shown again.
     */
    private void onAvatarLongClick( FeedVO feedVo, View ivAvatar ) {
        if( feedVo == null ) {
            return;
        }

        if( isReadOnly ) {
            return;
        }

        if( chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null ) {
            Actor actor = feedVo.getFeed().getActor();
            chatController.getMemberAvatarLongClickedActionListener().onAction( ivAvatar, new UserImpl( actor ));
        } else {
            if( !feedVo.isSelf()) {
                insertMention( feedVo.getFeed() );
            }
            inputContainer.setVisibility( View.VISIBLE );

            if( !isDefaultInputStyle() && canRecordVoice()) {
                inputTextLayout.setVisibility( View.VISIBLE );
                holdToTalkButton.setVisibility( View.INVISIBLE );
                recordButton.setImageResource( R.drawable.chat_action_record );
            }
        }
    }

    /**
     * Only feeds with email attachments are handled; the index chooses one.
     */
    private void shareEmailResource( Feed feed, int position ) {
        if( feed == null ) {
            Log.e( "chat_fragment", "onEmailResourceShareClick(), feed is null" );
            return;
        }

        if( feed.getEmailAttachmentFiles() == null ) {
            return;
        }

        FeedResource resource = getAttachment( feed, position );
        onResourceSelected( feed, resource );
    }

    private void notifyConversation( Object object ) {
        if( conversationDelegate != null ) {
            conversationDelegate.onChatSessionUpdated(( ChatSession ) object );
        }
    }

    /**
     * The view carries this fragment as its tag when it reaches the listener.
     */
    @Override
    public void onResendInvitationClick( View view ) {
        if( chatController == null || chatController.getResendInvitationActionListener() == null ) {
            return;
        }
        ChatItemVo vo = (ChatItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        view.setTag( this );
        chatController.getResendInvitationActionListener().onAction( view, vo.getUser() );
    }

    /**
     * Returns null for a null feed, a negative index or an index at or past the end.
     */
    private FeedResource getAttachment( Feed feed, int position ) {
        if( feed == null || position < 0 ) {
            return null;
        }

        List<FeedResource> attachments = feed.getEmailAttachmentFiles();
        if( position < attachments.size()) {
            return attachments.get( position );
        }
        return null;
    }

    /**
     * Unsigned pages and plain files open as pages; an unfinished signature file opens the
     * signature screen; finished ones are ignored.
     */
    private void openPageAttachment( Feed feed, PageMode mode ) {
        if( feed == null ) {
            return;
        }

        BinderFlow flowEntity = feed.getFlow();
        if( flowEntity == null ) {
            return;
        }

        BaseEntity item = flowEntity.getAttachedItem();
        if( item == null ) {
            return;
        }

        if( item instanceof BinderPage ) {
            BinderPage page = ( BinderPage ) item;
            if( !page.isSigned()) {
                openPageOf( feed, mode, page );
            }
        } else if( item instanceof SignatureFile ) {
            SignatureFile signature = ( SignatureFile ) item;
            if( FileUtils.isSignatureDone(signature)) {
                return;
            }

            Binder binder = feed.getBinder();
            ChatNavigator.openSignature( getContext(), feed.getBinderObject(), signature, false );
        } else if( item instanceof BinderFile ) {
            openPageOf( feed, mode, ( BinderFile ) item );
        }
    }

    /**
     * Leaves any earlier edit, records the feed as editingMessage and switches the bar to edit
     * mode. With a post, its text becomes draftText, fills the input with the cursor at the end,
     * and the keyboard opens 200 ms later.
     */
    private void startTextEdit( FeedVO item, Post post ) {
        clearComposeState();
        editingMessage = item.getFeed();
        Feed feed = editingMessage;
        if( pageMode == 0 ) {
            resetChatOption();
        }
        setEditMode( true );

        if( feed != null && inputEditText != null && post != null ) {
            draftText = CommentHelper.toEditText( post );
            updateInputVisibility( true );
            inputEditText.setText( draftText );
            inputEditText.setSelection( draftText.length());
            inputEditText.postDelayed( new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    ActivityNav.showKeyboard( inputEditText.getContext(), inputEditText );
                }
            }, 200L );
        }
    }

    /**
     * Looks up the controller of the feed's own board. When it has a second-factor listener and
     * the feed's status counts as success, the menu opens only after the check returns true;
     * otherwise it opens at once.
     */
    private void checkAuthAndShowContextMenu( final FeedVO feed, final View view ) {
        Log.i( "chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, view );

        if( feed == null ) {
            getActivity().openContextMenu( view );
            return;
        }

        String boardId = feed.getFeed().getBoardId();

        ChatControllerImpl chatController = ( ChatControllerImpl ) ActionListenerManager.getInstance().getObject( boardId, "ChatController" );
        if( chatController != null && chatController.get2FAActionListener() != null && isSuccessStatus( feed )) {
            ApiCallback<Boolean> callback = new ApiCallback<Boolean>() {
                @Override
                public void onCompleted( Boolean result ) {
                    Log.i( "chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result );
                    if( result ) {
                        getActivity().openContextMenu( view );
                    }
                }

                @Override
                public void onError( int errorCode, String errorMsg ) {
                    Log.e( "chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", Integer.valueOf( errorCode ), errorMsg );
                }
            };
            chatController.get2FAActionListener().onAction( view, callback );
        } else {
            Log.i( "chat_fragment", "check2FABeforeShowContextMenu: No 2FA required" );
            getActivity().openContextMenu( view );
        }
    }

    /**
     * Each row action maps to one handler. The keyboard is hidden after the switch, except where a
     * case returns early: JOIN_MEET taken by the controller, a finished SIGN, or a call in an ACD
     * binder.
     */
    @Override
    public void onItemAction(ChatAdapterBase.ActionType action, FeedVO feedVO, View view, Object extra) {
        URL url = null;
        boolean handled = false;
        switch (action) {
            case AUDIO:
                showFlow(feedVO);
                break;
            case AVATAR:
                openMemberProfile(feedVO);
                break;
            case AVATAR_LONG:
                onAvatarLongClick(feedVO, view);
                break;
            case VIDEO:
                openFile(feedVO.getFeed());
                break;
            case PAGE:
                openPageForEntity(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openPageForEntity(feedVO.getFeed(), PageMode.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                // extra holds the index of the email attachment.
                openEmailResource(feedVO.getFeed(), (Integer) extra);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feedVO.getFeed(), ((Integer) extra).intValue());
                break;
            case TODO:
                showTodoDetail(extra);
                break;
            case TODO_ACTIVITIES:
                showTodoDetail(extra);
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openPageForEntity(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case CONTAINER_LONG:
                checkAuthAndShowContextMenu(feedVO, view);
                break;
            case BEGINNING_ADD_MEMBERS:
                // The add-member request goes to the delegate with the binder object from the
                // arguments.
                if (conversationDelegate != null) {
                    ChatItemVo userBinderVO = (ChatItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    conversationDelegate.onAddMembers(userBinderVO.getBinder().getBinderObject());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                // Opens a fixed web address.
                try {
                    url = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                ActivityNav.openUrl(AppResources.getAppContext(), url);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    presenter.showEmailToBinder();
                }
                break;
            case BEGINNING_EDIT:
                showDescriptionEditor((String) extra);
                break;
            case PLAY_MEET_RECORDING: {
                String recordingUrl = feedVO.getFeed().getSessionRecordingUrl();
                if (recordingUrl != null) {
                    ActivityNav.viewFile(AppResources.getAppContext(), Uri.parse(recordingUrl));
                    break;
                }
                Log.e("chat_fragment", "PLAY_MEET_RECORDING, uri is null");
                break;
            }
            // The controller's join listener takes the meet and returns early; without it nothing
            // happens here.
            case JOIN_MEET: {
                if (feedVO == null) {
                    Log.e("chat_fragment", "JOIN_MEET, feed is null");
                    break;
                }
                Feed feed = feedVO.getFeed();
                if (feed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBinder meet = feed.getMeet();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                    return;
                }
                break;
            }
            case CANCEL_UPLOADING:
                if (feedVO == null) {
                    break;
                }
                showCancelUploadDialog(feedVO.getFeed());
                break;
            case MXBUTTON: {
                if (feedVO == null) {
                    break;
                }
                // Button data travels in view tags 1 to 4: tag 1 is the button type, tags 2 to 4
                // feed the postback.
                Log.e("chat_fragment",
                        "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                String buttonType = (String) view.getTag(R.id.tag_key_1);
                String tagValue2 = (String) view.getTag(R.id.tag_key_2);
                String tagValue3 = (String) view.getTag(R.id.tag_key_3);
                String tagValue4 = (String) view.getTag(R.id.tag_key_4);
                if ("bot_account_link".equals(buttonType)) {
                    if (presenter != null) {
                        presenter.linkBotAccount(feedVO.getFeed());
                    }
                    break;
                }
                if ("bot_postback".equals(buttonType)) {
                    if (presenter != null) {
                        presenter.sendBotPostback(feedVO.getFeed(), tagValue3, tagValue2, tagValue4,
                                CoreSession.getInstance().getAccountManager().getCurrentUser().getUserId());
                    }
                    break;
                }
                "callback".equals(buttonType);
                break;
            }
            case SIGN: {
                SignatureFile file = feedVO.getFeed().getFeedSignatureFile();
                if (FileUtils.isSignatureDone(file)) {
                    return;
                }
                BinderObject binderObj = feedVO.getFeed().getBinderObject();
                ChatNavigator.openSignature(getContext(), binderObj, file, false);
                break;
            }
            case FLOW:
                openFlow(feedVO, false);
                break;
            case FLOW_SHOW_KEYBOARD:
                openFlow(feedVO, true);
                break;
            case FLOW_ATTACHMENT:
                openAttachmentPage(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openFirstAttachment(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openPageAttachment(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS: {
                BinderFile binderFile = feedVO.getFeed().getFile();
                if (binderFile != null) {
                    Bundle bundle = new Bundle();
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.setBinderFile(binderFile);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                    ActivityNav.navigate(getActivity(), MXStackActivity.class, ContactDetailsFragment.class.getName(), bundle);
                }
                break;
            }
            case SAVE_CONTACT:
                ContactSaver.saveContact(getActivity(), (VCard) view.getTag(R.id.tag_key_2));
                break;
            case INITIATE_AUDIO_CALL: {
                // Calls are not offered from ACD binders. The missed-call listener comes first;
                // then the call-button listener may handle it; only when neither handled it and
                // the organization allows calls does the delegate start an audio call.
                if (feedVO.getFeed().getBinderObject().isAcd()) {
                    return;
                }
                Actor owner = feedVO.getFeed().getActor();
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(owner));
                    break;
                }
                if (chatController != null && chatController.getCallButtonListener() != null) {
                    Log.i("chat_fragment", "click miss call button: notify callback");
                    handled = chatController.getCallButtonListener().onCallTapped(view, new ChatImpl(binder));
                }
                if (CoreSession.getInstance().getOrgManager().getOrganization().isCallEnabled() && !handled) {
                    conversationDelegate.navigateToAudioCall(owner);
                }
                break;
            }
            default:
                break;
        }
        ActivityNav.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * show delete confirm dialog
     */
    private void showDeleteFileDialog(final Feed entity, final String tag) {
        if (entity == null) {
            return;
        }

        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        String title = AppResources.getString(R.string.Dlg_title_delete_file);
        String msg = AppResources.getString(R.string.Msg_delete_file);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(AppResources.getString(R.string.Delete), this);
        builder.setNegativeButton(AppResources.getString(R.string.Cancel), this);
        // Same objectId and itemId bundle that onClickPositive reads; the tag picks pages, flow
        // attachment or to-do attachment deletion.
        Bundle bundle = new Bundle();
        bundle.putString("objectId", entity.getObjectId());
        bundle.putString("itemId", entity.getId());
        builder.setArguments(bundle);
        super.showDialog(builder.build(), tag);
    }

    /**
     * Accepts only Attachment or BinderFile entities with a binder object; playback is reset
     * before the chosen screen opens.
     */
    private void openPageOf(Feed feed, PageMode mode, BaseEntity entity) {
        if (feed == null) {
            return;
        }
        if (mode == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        if (!(entity instanceof Attachment || entity instanceof BinderFile)) {
            return;
        }
        BinderObject binderObj = feed.getBinderObject();
        if (binderObj == null) {
            return;
        }
        resetFlowController();
        switch (mode) {
            case NORMAL_PAGE:
                ChatNavigator.openPage(getActivity(), binderObj, entity);
                break;
            case COMMENT_PAGE:
                ChatNavigator.openComment(getActivity(), binderObj, (Post) null, entity);
                break;
            case ANNOTATE_PAGE:
                ChatNavigator.openAnnotate(getActivity(), binderObj, entity, false);
                break;
            case EDIT_PAGE:
                ChatNavigator.openEdit(getActivity(), binderObj, entity, false);
                break;
            case RECORDING_PAGE:
                ChatNavigator.openRecording(getActivity(), binderObj, entity);
                break;
        }
    }

    /**
     * The presenter may handle the action; otherwise the shared FileSender is reset and then given
     * the presenter and activity before the open event is posted, in that order.
     */
    @Override
    public void onFlowFile(BinderFile binderFile, List<Attachment> list, String msg, String objId, String itemId) {
        if (presenter != null && !presenter.handleAction(msg, objId, itemId)) {
            FileSender.getInstance().reset();
            FileSender.getInstance().setPresenter((FilesPresenter) presenter);
            FileSender.getInstance().setActivity(getActivity());
            FileUtils.postFileOpenEvent((FilesPresenter) presenter, binderFile, msg);
        }
    }

    /**
     * Same set-up as onFlowFile, then the feed's files are sent; the first argument is true when
     * the feed is not the user's own.
     */
    @Override
    public void onFlowResource(Feed feed, String msg, String objId, String itemId) {
        if (presenter != null && !presenter.handleAction(msg, objId, itemId)) {
            FileSender.getInstance().reset();
            FileSender.getInstance().setPresenter((FilesPresenter) presenter);
            FileSender.getInstance().setActivity(getActivity());
            FileSender.getInstance().setFiles(feed.getFiles());
            FileSender.getInstance().send(!feed.isActorMyself(), false, msg, 2);
        }
    }

    /**
     * The index is unboxed, so a null extra cannot be used here.
     */
    private void openEmailResource(Feed feed, Integer index) {
        FeedResource attachment = getAttachment(feed, index.intValue());
        if (attachment == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }
        BinderFile binderFile = attachment.getBinderFile();
        if (binderFile != null) {
            ChatNavigator.openPage(getActivity(), feed.getBinderObject(), binderFile);
        }
    }

    private void onResourceSelected(Feed feed, FeedResource resource) {
        if (presenter != null) {
            presenter.openResource(feed, resource);
        }
    }

    @Override
    public void onTimestamp(long millisecond) {
        if (presenter != null) {
            presenter.seekToTime(millisecond);
        }
    }

    /**
     * Non-empty attachments turn the screen into a copy action and are stored in the presenter for
     * onActivityResult. The presenter decides whether a binder or a folder is picked first, and
     * both return under the same request code.
     */
    private void openSelectFolder(Feed feed, List<BinderFile> attachments, List<Attachment> timeGoToList) {
        if (feed == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("sourceBoardId", getBinderId());

        args.putInt("action_module", 2);
        if (attachments != null && !attachments.isEmpty()) {
            args.putString("action_type", "action_copy_feed_resource");
            args.putInt("action_id", 124);
            if (presenter != null) {
                presenter.setResourcesToCopy(attachments);
            }
        }
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", FeatureFlags.getInstance().getBoolean(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", isControllerReady());
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        if (presenter != null && presenter.shouldSelectBinder()) {
            ActivityNav.navigateFromFragment(getActivity(), this, ChatNavigator.buildRequestCode(8),
                    ChatNavigator.getContainerClass(8), SelectBinderFragment.class.getName(), args, null);
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            ActivityNav.navigateFromFragment(getActivity(), this, ChatNavigator.buildRequestCode(8),
                    ChatNavigator.getContainerClass(8), SelectFolderFragment.class.getName(), args, null);
        }
    }

    /**
     * Opens the link through FileOpener with the binder id as context.
     */
    @Override
    public void openUri(String url, String binderId) {
        FileOpener.openUri(getActivity(), Uri.parse(url.toString()), binderId);
    }

    /**
     * Scrolls only within this binder. A loaded feed is scrolled to and the target cleared. A
     * missing one with loadIfMissing is stored as feedEntity, and feeds around its sequence are
     * loaded, so setListItems scrolls once they arrive.
     */
    @Override
    public void scrollToFeed(BaseEntity entity, boolean loadIfMissing) {
        if (entity == null) {
            return;
        }
        int position = 0;
        String binderId;
        if (entity instanceof Feed) {
            Feed feed = (Feed) entity;
            binderId = feed.getBinderId();
            position = chatBinding.getPositionById(feed.getId());
        } else {
            binderId = "";
        }
        if (!binderId.equals(getUserBinder().getBinderId())) {
            Log.w("chat_fragment", "scrollToFeed: not this binder, skip!");
            return;
        }
        if (position != -1) {
            scrollToPosition(position);
            feedEntity = null;
        } else if (loadIfMissing) {
            // not loaded yet: remember it and load the feeds around its sequence
            Feed feed = feedEntity = (Feed) entity;
            presenter.loadFeeds(null, Long.valueOf(feed.getFeedSequence()));
            presenter.refreshFeeds();
        }
    }

    /**
     * Deleted rows are ignored; other flows open through ChatNavigator, with the keyboard when
     * asked.
     */
    private void openFlow(FeedVO feedVO, boolean keyboard) {
        if (feedVO == null || feedVO.isDeleted()) {
            return;
        }

        Feed feed = feedVO.getFeed();
        if (conversationDelegate != null && feed.getFlow().getFlowObject() instanceof Binder3) {
            // a meet's details: the binder screen opens them, to start the meet they hand back
            conversationDelegate.openFlow(feed.getFlow());
            return;
        }
        ChatNavigator.openFlow(getActivity(), feed.getFlow(), keyboard);
    }

    /**
     * Opens the first reference in the flow folder: a non-deleted Attachment or any BinderFile.
     */
    private void openAttachmentPage(Feed feed, PageMode mode) {
        if (feed == null) {
            return;
        }

        ReferenceFolder referenceFolder = feed.getFlowReference();
        if (referenceFolder == null || referenceFolder.isDeleted()) {
            return;
        }

        List<BaseEntity> files = referenceFolder.getReferenceFiles();
        if (files == null || files.isEmpty()) {
            return;
        }

        for (BaseEntity file : files) {
            if (file instanceof Attachment) {
                Attachment attachment = (Attachment) file;
                if (attachment.isDeleted()) {
                    continue;
                }
                openPageOf(feed, mode, attachment);
                break;
            } else if (file instanceof BinderFile) {
                openPageOf(feed, mode, (BinderFile) file);
                break;
            }
        }
    }

    /**
     * Load listeners go to the adapter.
     */
    @Override
    public void addLoadListener(BinderLoadListener listener) {
        if (chatBinding != null) {
            chatBinding.addLoadListener(listener);
        }
    }

    /**
     * Counts add up while shown: show with 3 and then with 2 displays 5; hiding resets the sum to
     * 0.
     */
    @Override
    public void setUnreadBanner(boolean show, int count) {
        if (newMessageBadgeLayout != null) {
            newMessageBadgeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (newMessageBadgeText != null) {
            if (show) {
                pendingMessagesNum += count;
                newMessageBadgeText.setText(getString(R.string._New_Messages, Integer.valueOf(pendingMessagesNum)));
            } else {
                pendingMessagesNum = 0;
            }
        }
    }

    @Override
    public void onMoveSuccess(UserBinder binder) {
        ActivityNav.showToast(AppResources.getAppContext(), R.string.Move_successfully);
    }

    /**
     * A loading state shows after a 200 ms delay, a finished one at once.
     */
    @Override
    public void updateLoading(UserBinder binder, boolean loading) {
        if (chatLoadingHelper != null) {
            chatLoadingHelper.setLoadingDelay(loading ? 200 : 0);
            chatLoadingHelper.refresh();
        }
    }

    @Override
    public void onBinderError(int error, UserBinder binder) {
        showErrorDialog(binder, error);
    }

    /**
     * No-connection errors get their own text; any other error gets a generic one. Retry sends the
     * loading helper's retry payload to the presenter.
     */
    private void showErrorDialog(UserBinder binderObj, final int error) {

        AlertDialog.Builder builder = new RetryDialogBuilder(getActivity());

        // 3000: no network connection
        if (error == Response.ERROR_NO_CONNECTION) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }

        builder.setNegativeButton(R.string.Dismiss, null);

        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.retryLoad(chatLoadingHelper.retryPayload);
            }
        });

        builder.show();
    }

    /**
     * The header text follows the binder description. Only ACD binders go further: a non-member
     * gets the empty header when no header is present yet, and a member sees the overlay. The ACD
     * status controller is updated in every case.
     */
    @Override
    public void onBinderUpdated(BinderObject binder, boolean isRefresh) {
        if (binder != null && richTextView != null) {
            richTextView.setText(binder.getDescription()); // the header follows the binder's description
        }
        if (binder != null) {
            if (acdStatusLayout != null) {
                acdStatusLayout.setVisibility(binder.isAcd() ? View.VISIBLE : View.GONE);
            }

            if (!binder.isAcd()) {
                return;
            }

            if (!presenter.isMember()) {
                if (listView != null && listView.getHeaderViewsCount() < 1) {
                    if (emptyHeaderView == null) {
                        emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                    }
                    listView.addHeaderView(emptyHeaderView);
                }
            } else if (overlayView != null && overlayView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
        if (acdStatusController != null) {
            acdStatusController.update(binder, isRefresh);
        }
    }

    /**
     * Only members get the header card; its colours come from the config, with 0 meaning unset.
     */
    @Override
    public void setupChatHeader(BinderObject binderObject) {
        if (presenter.isMember()) {
            Context context = getActivity();
            contentView = LayoutInflater.from(context).inflate(R.layout.mx_chat_header_view, null);
            listView.addHeaderView(contentView);

            overlayView = contentView.findViewById(R.id.pending_space);
            cardView = (MaterialCardView) contentView.findViewById(R.id.card_mx_chat_header);
            richTextView = (FlexibleRichTextView) contentView.findViewById(R.id.tv_chat_header_description);
            cardView.setCardBackgroundColor(chatConfig2 == null || chatConfig2.getIncomingChatMessageBackgroundColor() == 0 ? ThemeManager.getInstance().getChatBubbleColor() : chatConfig2.getIncomingChatMessageBackgroundColor());

            if (chatConfig2 != null && chatConfig2.getIncomingChatMessageTextColor() != 0) {
                richTextView.setTextColor(chatConfig2.getIncomingChatMessageTextColor());
            }

            richTextView.setText(binderObject.getDescription());
        }
    }

    private void showAllPinnedItems() {
    }

    @Override
    public void onLoadFailed(int code, String message) {
    }

    /** The menu of a long-pressed row (group 1): what can be done with its feed. */
    private final View.OnCreateContextMenuListener contextMenuListener = (menu, view, menuInfo) -> {
        // Builds the menu for text, file and to-do rows, adding favourite and delete items for the
        // user's own feeds; every item is in group 1.
        FeedVO row = (FeedVO) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        if (row == null) {
            return;
        }
        Feed feed = row.getFeed();
        if (row.getType() == FeedVO.TYPE_TEXT && !feed.getBoardComment().hasMedia()) {
            menu.add(1, 100, 0, R.string.Copy);
            menu.add(1, 103, 0, R.string.Forward);
            menu.add(1, 114, 0, R.string.Attach_File);
            if (row.isSelf()) {
                menu.add(1, 111, 0, R.string.Edit);
            }
        } else if (row.getType() == FeedVO.TYPE_FILE) {
            if (!feed.getPages().isEmpty() || feed.getResource() != null || !feed.getFiles().isEmpty()) {
                menu.add(1, 140, 0, R.string.Open); // a page, the resource's file or the first of the files
            }
            menu.add(1, 117, 0, R.string.Copy_to);
        } else if (row.getType() == FeedVO.TYPE_TODO) {
            menu.add(1, 106, 0, R.string.Copy);
            menu.add(1, 138, 0, R.string.Open);
        }
        if (row.isSelf()) {
            menu.add(1, 110, 0, feed.isFavorite() ? R.string.Unfavorite : R.string.Favorite);
            menu.add(1, 101, 0, R.string.Delete);
        }
    };

    /** Loads the feeds again: the newest, or those from the target on. */
    private void loadFeeds(Feed target, boolean refresh) {
        if (presenter != null) {
            presenter.loadFeeds(null, target == null ? null : target.getFeedSequence());
            // refresh also asks the presenter to refresh; onRefresh passes false.
            if (refresh) {
                presenter.refreshFeeds();
            }
        }
    }

    /** Forwards the feed's todo to another binder. */
    private void forwardFeed(Feed feed) {
        forwardToBinder(feed.getTodo());
    }

    /**
     * Copies the files through the folder picker.
     */
    private void shareAttachments(Feed feed, List<BinderFile> files, List<BinderPage> pages) {
        openSelectFolder(feed, files, new ArrayList<Attachment>(pages));
    }

    /**
     * Marks or unmarks the row as selected through its action state.
     */
    private void selectFeedItem(FeedVO item, boolean selected) {
        setItemAction(item, selected ? ItemAction.SELECTED : ItemAction.NORMAL);
    }
}
