package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.card.MaterialCardView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.framework.branding.ThemeManager;
import com.belrazo.binder.framework.chat.ChatLoader;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.framework.mvp.BaseFragment;
import com.belrazo.binder.framework.ui.binder.BinderPickerFragment;
import com.belrazo.binder.framework.ui.folder.SelectFolderFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.conversation.ConversationDelegate;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.flow.FlowItemViewHolder;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment used to display the chat.
 */
public class ChatFragment extends BaseFragment<ChatPresenter>
        implements
        ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatAdapterBase.ItemListener,
        View.OnTouchListener,
        FlowHost.FlowListener,
        EmojiPanel.EmojiListener,
        EmojiAdapter.EmojiClickListener,
        ChatLoadingHelper.Listener,
        ChatHeaderListener.HeaderCallback {
    private static final String TAG = "chat_fragment";

    private static final String TAG_MODIFY_DESCRIPTION = "descriptionEditor";

    private enum PageMode {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    ChatBinding adapter;
    ListView listView;
    private ImageButton recordButton;
    private FlexibleRichTextView richTextView;
    private EmojiconAutoMentionedTextView inputEditText;
    private LinearLayout toolbarLayout;
    private LinearLayout contentLayout;
    private BrandingImageButton brandingButton;
    private ChatLoader chatConfig;
    private RelativeLayout containerLayout;
    private boolean isReadOnly;
    private ChatLoadingHelper chatLoadingHelper;

    private Handler handler;
    private TextView titleText;
    private TextView subtitleText;
    private BinderObject binder;
    private ChatControllerImpl chatController;
    private ConversationDelegate conversationDelegate;
    private int chatOption = 2;
    private long lastTypingTime = 0;

    private View pendingClientLayout;
    private ChatClientPendingViewModel pendingViewModel;
    private FlowHost flowController;
    private BinderFile pendingFile = null;

    private BrandingImageButton emojiButton2;
    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private View placeholderView;
    private View activeTransactionsView;
    private FlexibleRichTextView activeTransactionsText;
    private View pendingDocumentsHolder;
    private FlexibleRichTextView pendingDocumentsText;

    private MaterialCardView cardView;

    private View emptyView;
    private View inputTextLayout;
    private View emptyHeaderView;

    private boolean isSending = false;

    private boolean headerAdded = false;

    private float downY;

    private Feed feedEntity = null;

    private EmojiAdapter emojiconFragment;
    private boolean scrollToUnread = false;

    private View overlayView;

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
               // The plural form takes the color first and the count second, so the argument order
               // must match the resource.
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

    @Override
    public void resetEmojiButton() {
        // Clear the selected state before toggling so the button and the panel stay in step.
        emojiButton2.setSelected(false);
        toggleEmojiPanel();
    }

    @Override
    public void showResourceSharingError(int errorCode, String message) {
        if (presenter != null && !presenter.handleShareError(errorCode, message)) {
            ActivityNav.showMessage(AppResources.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();

            }
        }, 1000);
        loadFeeds(feedEntity, false);
    }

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

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            // Rebuild the adapter's rows only when the presenter reports new data. Otherwise just
            // redraw the current rows.
            if (presenter.hasUpdates()) {
                adapter.rebuild();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideEmojicon(View view) {
        if (inputEditText != null) {
            EmojiAdapter.backspace(inputEditText);
        }
    }

    private void showFlow(FeedVO feedVO) {
        if (flowController == null) {
            initFlowController();
        }
        if (flowController != null) {
            flowController.show(feedVO);
        }
    }

    private void openMemberProfile(FeedVO feedVO) {
        // Nothing opens for your own profile, for a deleted or missing actor, or when the profile
        // page feature is off. The presenter gets the first chance to handle the click before the
        // broadcast is sent.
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
        LocalBroadcastManager.getInstance(getContext()).a(intent);
    }

    private Attachment findFirstAttachment(Feed feed) {
        if (feed == null) {
            return null;
        }
        // Only feeds of type 200 are searched. The first page that is non-null and valid wins, and
        // every other case returns null.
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

    /**
     * Updates the progress bar in place without rebuilding the list. Only a row that is currently
     * on screen can be updated.
     */
    public void updateProgress(Feed feed) {
        ProgressBar progressBar = null;
        if (listView != null) {
            if (adapter != null) {
                int position = adapter.getPositionById(feed.getId());
                // The adapter position must fall inside the visible range before it is turned into
                // a child index. For example, with first visible 10 and position 13, the child is
                // getChildAt(3).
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
            FeedVO feedVO = (FeedVO) progressBar.getTag();
            // Rows are recycled, so the bar's tag is checked against the feed before the percent
            // is written. This stops progress from being drawn on a row that now shows a different
            // feed.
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

    public void showDescriptionEditor(String description) {
        // Any earlier editor dialog with the same tag is removed in the same transaction, so only
        // one editor is ever shown. Adding to the back stack lets Back dismiss the dialog.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(TAG_MODIFY_DESCRIPTION);
        if (prev != null) {
            ft.d(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DescriptionEditorDialog dialogFragment = DescriptionEditorDialog.newInstance(description);
        dialogFragment.setPresenter(presenter);
        dialogFragment.show(ft, TAG_MODIFY_DESCRIPTION);
    }

    @Override
    public void refreshFlowItem(FeedVO feedVO) {
        FlowItemViewHolder flowItemHolder = null;
        if (listView != null) {
            if (adapter != null) {
                if (feedVO.getFeed() != null) {
                    int position = adapter.getPositionById(feedVO.getFeed().getId());
                    // Same mapping from visible position to child as in updateProgress. The holder
                    // is rebound only when its view is still tagged with this exact FeedVO.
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

        if (flowItemHolder != null && flowItemHolder.itemView.getTag() == feedVO && feedVO.getFeed() != null) {
            flowItemHolder.bind(feedVO);
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> list) {
        if (adapter == null)
            return;
        if (list == null || list.isEmpty())
            return;
        for (Feed feed : list) {
            // If the open flow shows a removed feed, reset it before the feed leaves the adapter.
            // A single notify is sent after the whole batch.
            if (flowController != null && flowController.contains(feed)) {
                resetFlowController();
            }
            adapter.removeFeed(feed);
        }
        adapter.notifyDataSetChanged();
    }

    private void openMoveFolderPicker(BinderFile feedEntity) {
        if (feedEntity == null) {
            return;
        }
        // Argument keys and values are read by SelectFolderFragment. The parcelable "UserBinderVO"
        // is copied from this fragment's own arguments, so they must contain it.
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
        ActivityNav.startFragment(getActivity(), ChatNavigator.getActivityClass(8), SelectFolderFragment.class.getName(), arg, SelectFolderFragment.FRAGMENT_TAG);
    }

    @Override
    public void onPlayCompleted(FeedVO feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        playFeedItem(feed);
    }

    public void forwardToBinder(ChatSession selectedConversation) {
        // The forward session is stored on the presenter before the picker opens, because the
        // picker result is handled later. The current binder is hidden from the list.
        if (selectedConversation != null && presenter != null) {
            presenter.setForwardSession(selectedConversation);
            Bundle args = new Bundle();
            args.putInt("page_choice_mode", 1);
            args.putBoolean("show_create_binder", FeatureFlags.getInstance().getBoolean(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", false);
            args.putInt("action_id", 115);
            ActivityNav.startFragment(getActivity(),
                    ChatNavigator.getActivityClass(8),
                    BinderPickerFragment.class.getName(),
                    args,
                    "forward_binder_fragment");
        }
    }

    @Override
    public void showPagesSharingError(int errorCode, String message) {
        if (presenter != null && !presenter.handleShareError(errorCode, message)) {
            ActivityNav.showMessage(AppResources.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }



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
            // Direct conversations show the pending state with an overlay. Other conversations use
            // an empty list header instead.
            if (presenter.isDirectConversation()) {
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.layout_chat_header_empty_view, null);
                }
                // headerAdded guards against adding the same header view to the ListView more than
                // once.
                if (!headerAdded) {
                    listView.addHeaderView(emptyHeaderView);
                    headerAdded = true;
                }
            }
        } else {
            if (presenter.isDirectConversation()) {
                // The overlay stays up while the binder itself is still pending, even after the
                // relation clears.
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
            // Clearing the pending state resets the pending count to zero.
            pendingViewModel.getPendingCount().b(0);
        }
    }

    @Override
    public void showNetworkError(int errorCode) {
        RetryDialogBuilder builder = new RetryDialogBuilder(getActivity());
        // Error code 3000 gets the no-connection title and message. Every code gets Dismiss and a
        // Retry that goes back through the presenter.
        if(errorCode == 3000)
        {
            builder.c(R.string.No_Internet_Connection);
            builder.b(R.string.Please_try_again_once_you_have_a_network_connection);
        }
        builder.a(R.string.Dismiss, null);
        builder.b(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.retry();
                }
            }
        });
        builder.c();
    }

    private void playFeedItem(FeedVO feedVO) {
        // Playback chains to the next feed only while the same actor posted it. Otherwise it ends,
        // and the landscape lock is released unless the chat is read-only.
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

    private void animateSlide(float x, float y) {
        // The icon's new x is clamped to the range from 0 to screen width minus button width. For
        // example, with a width of 1080 and a button of 120, at most 960. The container is not
        // clamped.
        float newIconPosition = recordButton.getX() - x;
        if (newIconPosition < 0) {
            newIconPosition = 0;
        } else if (newIconPosition > ActivityNav.getScreenSize(getActivity()).width
                - recordButton.getWidth()) {
            newIconPosition = ActivityNav.getScreenSize(getActivity()).width
                    - recordButton.getWidth();
        }

        float newContainerPosition = containerLayout.getX() - y;
        ObjectAnimator animatorContainer = ObjectAnimator.ofFloat(containerLayout, "x", containerLayout.getX(), newContainerPosition);
        ObjectAnimator animatorIcon = ObjectAnimator.ofFloat(recordButton, "x", recordButton.getX(), newIconPosition);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorIcon, animatorContainer);
        // A zero duration makes the move happen at once, so the views follow the finger without
        // lag.
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void insertEmojicon(Emojicon emojicon) {
        if (inputEditText != null) {
            EmojiAdapter.input(inputEditText, emojicon);
        }
    }

    private void setupEmojiconFragment(Bundle savedInstanceState) {
        // On a fresh start a new emoji fragment is added. After a restore the child fragment
        // manager already holds one, so it is looked up instead of adding a second.
        if (savedInstanceState == null && emojiconFragment == null) {
            emojiconFragment = EmojiAdapter.newInstance();
            FragmentUtils.addFragment(getChildFragmentManager(), emojiconFragment, null, R.id.layout_emojicon);
        } else {
            emojiconFragment = (EmojiAdapter) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    public void setDelegate(ConversationDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.conversationDelegate = delegate;
    }

    public void editMeet(Feed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        BaseEntity meetEntity = flow.getTarget();
        // Only flows whose target is a BinderObject can be edited. The edit goes only to the
        // controller's listener; with no listener it does nothing.
        if (meetEntity instanceof BinderObject) {
            if (chatController != null && chatController.getEditMeetActionListener() != null) {
                chatController.getEditMeetActionListener().onAction(null, new MeetImpl((BinderObject) meetEntity));
            }
        }
    }

    @Override
    public void onFeedsLoaded(List<Feed> list, boolean onTop, boolean animate) {
        // An empty or null page still has to stop the refresh spinner, or it would keep spinning.
        if (list == null || list.isEmpty()) {
           refreshLayout.setRefreshing(false);
            return;
        }
        if (adapter != null) {
            if (onTop) {
                // Count the rows before prepending so the same row stays at the top. For example,
                // with 20 rows and 30 prepended, the count becomes 50 and selection 30 is the row
                // that was first before.
                final int countBefore = listView.getCount();
                adapter.prependFeeds(list);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // When the list was asked to jump to unread messages, it goes to the first unread
                // row, 50 px from the top, instead. This is posted so it runs after the list lays
                // out the new rows. A position of -1 means there is nothing unread.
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
                // Before appending without animation, nudge the list by one pixel (API 19 and
                // later) so it does not stay pinned and auto-scroll to the new rows.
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
        ActivityNav.showError(AppResources.getContext(), R.string.Failed_to_move);
    }

    private void updateInputVisibility(boolean needClear) {
        // Passing true forces the input area visible without checking group permissions.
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
            // Without a group manager, sending and voice recording are both allowed. Otherwise
            // each permission controls its own views.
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
                toggleRecord = CoreSession.getInstance().getGroupManager().canRecordVoice();
            }
            if (recordButton != null) {
                recordButton.setVisibility(toggleRecord ? View.VISIBLE : View.GONE);
            }
        }
    }

}
