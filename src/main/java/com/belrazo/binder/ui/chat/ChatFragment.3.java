package com.belrazo.binder.ui.chat;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.card.MaterialCardView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.BBCodeLink;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.FeedWidget;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// This file is part of the ChatFragment class and holds its view setup: it wires up the chat
// list, input area, typing indicator, badges and send/record controls after the view is created.
// Used here, declared in other parts:
//   private View.OnCreateContextMenuListener contextMenuListener
//   private Handler timerHandler
//   private boolean checkRecordPermission()
//   private void discardRecording()
//   final int getListItemCount()
//   private ChatConfig.InputLayout getInputLayoutStyle()
//   private boolean canAddFile()
//   private boolean canRecordVoice()
//   private void toggleAttachPanel()
//   private void enableChatMode()
//   private void enableNoneMode()
//   private void startRecording()
//   private void hideKeyboard()
//   private void restoreDraft()
//   private void openFilePicker()
//   private void openMediaPicker()
//   private void openBinderInfo()
//   private void stopRecording()
//   private void applyInputMode()
//   private void sendMessage(boolean z1)
//   private void setupChatButtons(Bundle bundle)
//   private void setupEmojiconFragment(Bundle bundle)
//   private void initInputView(View view, Bundle bundle)
//   private void setupVoiceButton(View view, boolean z1)
public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatAdapterBase.Callback, View.OnTouchListener, FlowHost.FlowListener, EmojiPanel.EmojiListener,
        EmojiAdapter.EmojiClickListener, ChatLoadingHelper.Callback, ChatHeaderListener.Callback {
    // UI related
    ListView listView;

    private SwipeRefreshLayout refreshLayout;
    private TextView unreadBadgeText;
    private LinearLayout unreadBadgeLayout;
    private TextView newMessageBadgeText;
    private LinearLayout newMessageBadgeLayout;
    ChatBinding adapter;

    private LinearLayout chatFragmentLayout;
    private LinearLayout emojiPanel;
    private LinearLayout attachLayout;
    private LinearLayout toolbarLayout;
    private TextView typingIndicatorText;

    private View placeholderView;
    private View footerView;
    private View emptyView;
    private View editChatLayout;
    private TextView editSaveText;
    private LinearLayout inputContainer;
    private RelativeLayout containerLayout;
    private RelativeLayout sendLayout;
    private TextView subtitleText;
    private TextView titleText;

    private static int pageSize = 20;
    private static final int DELAY_TIME_FOR_CLEAR_TYPING_STATE = 7000;
    private static final int MSG_SHOW_TYPING_INDICATOR = 1;
    private static final int MSG_CLEAR_TYPING_INDICATOR = 2;

    private Feed editingMessage = null;


    private CheckableImageButton attachButton;

    private BrandingImageButton emojiButton2;

    private BrandingImageButton brandingButton;

    private FeedVO pendingAudioItem;

    private ImageView closeInviteButton;

    private ImageView closeDocNotificationButton;

    private ImageView closeTransactionButton;


    private TextView dateText;

    private ImageView recordDotView;


    private boolean isReadOnly;

    private ProgressBar binderLoadingBar;

    private ChatConfig chatConfig2;

    private View mentionPanel;

    private View acdStatusLayout;

    private boolean holdingToTalk;

    private Handler handler;
    private Map<Actor, Long> entitySequences = new HashMap<>();

    private View pendingDocumentsHolder;


    private View activeTransactionsView;


    private FlexibleRichTextView pendingInvitesText;

    private FlexibleRichTextView pendingDocumentsText;

    private FlexibleRichTextView activeTransactionsText;

    private View overlayView;

    private Button emojiButton;

    private ImageButton recordButton;

    private View inputTextLayout;

    private FeedWidget recordTimerController;


    private View callView;

    private ChatHeaderListener acdStatusController;

    private ChatClientPendingViewModel pendingViewModel;

    private View pendingClientLayout;

    private ChatLoadingHelper chatLoadingHelper;


    private int lastPaddingOffset = 0;

    private MaterialCardView cardView;

    private int fallbackUnreadCount = 0;

    private boolean scrollToUnread = false;

    private boolean pendingScrollToBottom = false;

    private boolean isComposing;
    private FlexibleRichTextView richTextView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A background color of 0 means none is configured, and the layout default is kept.
        if (chatConfig2 != null && chatConfig2.getChatBackgroundColor() != 0) {
            chatFragmentLayout.setBackgroundColor(chatConfig2.getChatBackgroundColor());
        }

        // The input style must be chosen before inflate(), because a ViewStub can be inflated only
        // once. All input-area views below are looked up in the inflated layout, not the fragment
        // root.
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

        callView = inputLayoutView.findViewById(R.id.layout_chat_control);
        callView.setVisibility(View.GONE);

        editChatLayout = inputLayoutView.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);

        View editCancelText = inputLayoutView.findViewById(R.id.tv_cancel);
        editCancelText.setOnClickListener(this);
        editSaveText = (TextView) inputLayoutView.findViewById(R.id.tv_save);
        editSaveText.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        listView.setOnTouchListener(this);

        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                // Pending Glide loads on recycled rows are cancelled, so an old image cannot land
                // in a reused row.
                ChatAdapterBase.ViewHolder holder = (ChatAdapterBase.ViewHolder) view.getTag();
                if (holder == null || holder.imageView == null) {
                    return;
                }
                com.bumptech.glide.Glide.with(AppResources.getAppContext()).clear(holder.imageView);
            }
        });
        // footerView and emptyView are used here without being created, so they must already be
        // set before onViewCreated runs.
        listView.addFooterView(footerView);

        emptyView.setVisibility(View.GONE);

        // Using SCROLL_STATE_TOUCH_SCROLL
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();

                // A touch scroll hides the keyboard and closes the emoji and attach panels by
                // clicking their toggles, so their own state handling runs.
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
                    // When scrolling stops, the unread badge is hidden only if the first unread
                    // item lies between the first and last visible positions.
                    int firstUnreadPos = adapter.getFirstUnreadPosition();
                    boolean isPosVisible = listView != null &&
                            (firstUnreadPos >= first && firstUnreadPos <= last);
                    if (unreadBadgeLayout != null && isPosVisible) {
                        unreadBadgeLayout.setVisibility(View.GONE);
                    }

                    dateText.setVisibility(View.GONE);
                    //bottom
                    if (last == getListItemCount()) {
                        if (presenter != null) {
                            presenter.setViewingHistory(false);
                        }
                        setUnreadBanner(false, 0);
                    }
                }
                // The floating date label follows the creation time of the top visible feed after
                // every scroll-state change.
                FeedVO feedVO = (FeedVO) adapter.getItem(first);
                if (feedVO != null) {
                    dateText.setText(DateUtil.formatDate(feedVO.getFeed().getCreatedTime()));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        listView.setDivider(null);

        Context context = AppResources.getInstance().getContext();
        // The adapter is built after the scroll listener is registered but before any scroll can
        // happen, because the listener reads the adapter.
        adapter = new ChatBinding(context, (ChatAdapterDataSource) presenter);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        emojiPanel = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);

        attachLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);
        attachButton = (CheckableImageButton) inputLayoutView.findViewById(R.id.iv_emoji);
        // A non-null ChatConfig overrides the feature flag for the emoji button.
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

        setupChatButtons(savedInstanceState);

        setupEmojiconFragment(savedInstanceState);

        initInputView(inputLayoutView, savedInstanceState);

        isReadOnly = false;

        pendingAudioItem = null;

        if (ImageUtils.isTablet(getActivity())) {
            binderLoadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }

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
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is handed to timerHandler as message 2 rather than loading
                // directly.
                timerHandler.sendEmptyMessage(2);
            }
        });
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getBrandingColor());

        brandingButton = (BrandingImageButton) inputLayoutView.findViewById(R.id.btn_send);
        brandingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(false);
            }
        });

        // check whether we need setup record button
        if (!canRecordVoice()) {
            boolean commentEnabled = true;
            // Missing capabilities are treated as everything enabled.
            if (CoreSession.getInstance().getCapabilities() != null) {
                commentEnabled = CoreSession.getInstance().getCapabilities().isCommentEnabled();
            }

            if (getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                brandingButton.setVisibility(commentEnabled ? View.VISIBLE : View.GONE);
            }
            final RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }

        setupVoiceButton(inputLayoutView, true);

        applyInputMode();

        // The draft is restored only on a fresh creation; after a state restore, the saved input
        // state is kept.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        unreadBadgeLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        ((GradientDrawable) unreadBadgeLayout.getBackground())
                .setColor(FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)
                        ? ThemeManager.getInstance().getBrandingColor():
                        AppResources.getColor(R.color.def_primary_color));
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        unreadBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    final int firstUnreadPos = adapter.getFirstUnreadPosition();
                    // If the first unread item is already loaded, the list jumps to it, 50 px from
                    // the top, once layout is done. Otherwise the missing items are loaded and
                    // scrollToUnread marks that the jump is still owed.
                    if (firstUnreadPos != -1) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(firstUnreadPos, 50);
                            }
                        });
                    } else {
                        scrollToUnread = true;
                        // The number of older feeds still to load is the unread count minus the
                        // items already in the list. For example, 45 unread with 20 loaded
                        // requests 25.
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
        newMessageBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag records that a scroll to the bottom is owed once the fresh feeds from
                // loadFeeds with null arguments arrive.
                pendingScrollToBottom = true;
                if (presenter != null) {
                    presenter.loadFeeds((String) null, (Long) null);
                    presenter.clearNewFeedCount();
                }
                setUnreadBanner(false, 0);
            }
        });

        // The 48 px bottom padding stays in place; the layout listener below changes only the left
        // and right padding.
        listView.setPadding(0, 0, 0, 48);
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On lists wider than 600 dp, each side gets a padding of 10% of the width. For
                // example, a 1500 px wide list gets 150 px left and right. Padding is reset only
                // when the offset changes, which avoids a layout loop.
                int width = right - left;
                int offset = 0;
                if (width > ActivityNav.dipToPixel(getActivity(), 600.0F)) {
                    offset = 10 * width / 100;
                }

                if (lastPaddingOffset != offset) {
                    listView.setPadding(offset, listView.getPaddingTop(), offset, listView.getPaddingBottom());
                    // Items are refreshed after the padding change is applied, so rows measure
                    // against the new width.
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

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_TYPING_INDICATOR: {
                        // The message object is cast to a list of typers; each non-null typer
                        // other than the local user refreshes or adds an entry in entitySequences,
                        // keyed by actor with the feed timestamp as value.
                        List<Actor> typers = (ArrayList) msg.obj;
                        String whoAreTyping = ""; // "Who is Typing..."
                        long feedTimestamp = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        // Without a timestamp in the data bundle, the current time is used, so the
                        // entry counts as fresh.
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            feedTimestamp = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        // An arg1 of 2 marks a typing-started event: it cancels any pending clear,
                        // records the typer and schedules a new clear. Any other value only
                        // removes the typer's entry.
                        boolean removeOld = (msg.arg1 == 2) ? true : false;
                        for (Actor typer : typers) {
                            if (typer == null || typer.isMyself()) {
                                continue;
                            }

                            // entitySequences is also cleared under the same lock when the
                            // indicator is hidden, so updates to it are serialized on the fragment
                            // instance.
                            synchronized (ChatFragment.this) {
                                if (removeOld) {
                                    removeMessages(MSG_CLEAR_TYPING_INDICATOR);
                                }

                                Set<Actor> entities = entitySequences.keySet();
                                // At most one entry is removed per typer, either that typer's old
                                // entry or one entry older than 7000 ms. The break also stops the
                                // loop right after the removal, so the key set is never iterated
                                // after it has been changed.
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
                                    entitySequences.put(typer, feedTimestamp);
                                }
                            }
                        }

                        // Only the first two display names are joined, so three typers show "A, B"
                        // under the "and others" string. Empty names are skipped, but the comma is
                        // still added.
                        int len = entitySequences.keySet().size();
                        Object[] typerArray = entitySequences.keySet().toArray();
                        if (len == 1) {
                            String unique = NameUtils.getDisplayName((Actor) typerArray[0]);
                            if (!TextUtils.isEmpty(unique)) {
                                whoAreTyping += unique;
                            }
                        } else if (len >= 2) {
                            for (int i = 0; i < 2; i++) {
                                Actor entity = (Actor) typerArray[i];
                                if (i != 0) {
                                    whoAreTyping += ", ";
                                }
                                String unique = NameUtils.getDisplayName(entity);
                                if (!TextUtils.isEmpty(unique)) {
                                    whoAreTyping += unique;
                                }
                            }
                        }

                        // With nobody left, or no displayable name, the indicator is hidden
                        // through the clear message rather than directly, so the map is emptied as
                        // well.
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
                        // A stop event leaves no timer scheduled here; an earlier clear message
                        // may still be pending and will hide the indicator.
                        if (!removeOld) {
                            break;
                        }

                        // The indicator hides itself 7000 ms after the last start event unless
                        // another start event cancels this message first.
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

        mentionPanel = view.findViewById(R.id.pending_invites_holder);
        mentionPanel.setOnClickListener(this);

        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);

        activeTransactionsView = view.findViewById(R.id.transaction_holder);
        activeTransactionsView.setOnClickListener(this);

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
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            closeInviteButton.setVisibility(View.VISIBLE);
            closeInviteButton.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the close button's space, so the banner text does
            // not shift.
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

        titleText = (TextView) inputLayoutView.findViewById(R.id.tv_voice_record_hold_info);
        subtitleText = (TextView) inputLayoutView.findViewById(R.id.tv_record_timer);
        containerLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record);
        recordDotView = (ImageView) inputLayoutView.findViewById(R.id.iv_record_indicator);

        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);

        inputTextLayout = inputLayoutView.findViewById(R.id.input_text_layout);
        emojiButton = (Button) inputLayoutView.findViewById(R.id.btn_hold_talk);
        recordTimerController = FeedWidget.create(getActivity());

        if (emojiButton != null) {
            emojiButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    // A press starts recording only when the record permission check passes.
                    // Returning false leaves the event unconsumed, so other touch handling still
                    // runs.
                    if (action == MotionEvent.ACTION_DOWN && !isReadOnly) {
                        if (!checkRecordPermission()) {
                            return false;
                        }
                        recordTimerController.show();
                        emojiButton.setText(R.string.Slide_up_to_cancel);
                        emojiButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        emojiButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        holdingToTalk = true;
                        startRecording();

                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        recordTimerController.dismiss();
                        emojiButton.setText(R.string.Hold_to_Talk);
                        emojiButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        emojiButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (isReadOnly) {
                            holdingToTalk = false;
                            // Releasing above the button's top edge, where y is negative, discards
                            // the recording instead of sending it.
                            if (event.getY() < 0.0F) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    return false;
                }
            });
        }

        boolean commentEnabled = true;
        boolean voiceRecordEnabled = true;
        if (CoreSession.getInstance().getCapabilities() != null) {
            commentEnabled = CoreSession.getInstance().getCapabilities().isCommentEnabled();
            voiceRecordEnabled = CoreSession.getInstance().getCapabilities().isVoiceMessageEnabled();
        }
        brandingButton.setEnabled(commentEnabled);
        recordButton.setEnabled(voiceRecordEnabled);
        // The record button is greyed out if either commenting or voice messages are disabled,
        // while it is enabled based on voice messages alone.
        if (!commentEnabled || !voiceRecordEnabled) {
            recordButton.setColorFilter(ThemeManager.getInstance().getDisabledColor());
        }

        pendingClientLayout = view.findViewById(R.id.layout_pending_client);

        chatLoadingHelper = new ChatLoadingHelper();
        acdStatusLayout = view.findViewById(R.id.acd_status_layout);
        acdStatusController = new ChatHeaderListener();
        acdStatusController.setEnabled(true);
        acdStatusController.setup(getActivity(), acdStatusLayout, this);
        // The loading helper and the presenter's view link are set up only when a presenter
        // exists. ChatHeaderListener is set up in either case.
        if (presenter != null) {
            chatLoadingHelper.setup(getActivity(), pendingViewModel, pendingClientLayout, presenter.getUserBinder(), this);
            presenter.setChatView(this);
        }
    }

}
