package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.card.MaterialCardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.adapter.ChatLoader;
import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.UiText;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.vo.ItemAction;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.core.GroupManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatAdapterBase.ItemListener, View.OnTouchListener, FlowHost.FlowListener,
        EmojiPanel.EmojiListener, EmojiAdapter.EmojiClickListener,
        ChatLoadingHelper.Callback, ChatHeader.HeaderListener {

    private ImageView                expandIcon;
    private float                    downY;
    private LinearLayout             inputContainer;
    ChatBinding                      adapter;
    private TextView                 titleText, subtitleText;
    private ChatConfig               chatConfig;
    private int                      chatOption          = 2;
    private long                     lastTypingTime      = 0;
    private LinearLayout             toolbarLayout;
    private View                     placeholderView;
    private View                     emptyView;
    private BrandingImageButton      emojiButton2;
    private LinearLayout             emojiPanel;
    private ImageButton              recordButton;
    private ChatLoader               mentionAdapter;
    private EmojiconAutoMentionedTextView inputEditText;
    private BrandingImageButton      brandingButton;
    private FlexibleRichTextView     richTextView;
    private View                     callView;
    private MaterialCardView         cardView;
    private TextView                 editSaveText;

    private Feed                     editingMessage         = null;
    private boolean                  mentionTriggered       = false;

    private CommonAdapter            dialog;

    private LinearLayout             contentLayout;

    private Handler                  handler;

    private int                      pendingState           = 0;

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    @Override
    public void updateItems(List<Feed> items) {
        if (adapter == null) {
            return;
        }
        // Set when any item is not an in-place progress update; the whole list is rebound once
        // after the loop instead of once per item.
        boolean notify = false;
        for (Feed item : items) {
            // A shown dialog carries the objectId and itemId of the feed it acts on; when a server
            // feed with both ids arrives, the dialog is dismissed and dropped so it is not left
            // acting on a feed that has been replaced.
            if (dialog != null && dialog.isAdded()) {
                String objectId = dialog.getArguments().getString("objectId");
                String itemId = dialog.getArguments().getString("itemId");
                // Only server feeds can close the dialog; a local feed with matching ids leaves it
                // open.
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
        // If every item was a local progress update, the adapter is neither given the list nor
        // notified.
        if (notify) {
            adapter.updateFeeds(items);
            adapter.notifyDataSetChanged();
        }
    }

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
        builder.setExtras(extras);
        super.showDialog(builder.build(), tag);
    }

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
                // The empty view shows only when animate is true and the current user is admin or
                // owner; with animate false it is always hidden.
                boolean isShow = animate && (binder.isAdmin()
                        || binder.isOwner());
                emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
        if (emojiPanel != null) {
            showEmoji = (emojiPanel.getVisibility() == View.VISIBLE);
            // An emoji panel that is already hidden stays hidden; a visible one is kept open only
            // when animate is true.
            if (showEmoji) {
                emojiPanel.setVisibility(animate ? View.VISIBLE: View.GONE);
            }
        }

        if (emojiButton2 != null) {
            emojiButton2.setEnabled(true);
            emojiButton2.setSelected(showEmoji);
        }
        // Compose state is cleared only on the non-animated path.
        if (!animate) {
            clearComposeState();
        }
        updateInputVisibility(false);
    }

    private void initInputView(final View view, Bundle savedInstanceState) {
        inputContainer = (LinearLayout) view.findViewById(R.id.layout_et_input);
        inputEditText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        // The mention adapter is attached to the input only on non-tablet devices, but the
        // auto-mention keyword below is still sent to it whenever it exists.
        if (!ChatUtil.isTablet()) {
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
                boolean hasText = !TextUtils.isEmpty(s);
                if (brandingButton != null) {
                    // Defaults to true when there is no group manager, so the branding button can
                    // still show in that case.
                    boolean isOwner = true;
                    if (CoreSession.getInstance().getGroupManager() != null) {
                        isOwner = CoreSession.getInstance().getGroupManager().isOwner();
                    }
                    // The button is hidden while editing a message. Otherwise it shows when there
                    // is text, or when voice recording is off and either the layout is not classic
                    // or file adding is also off.
                    boolean visibleFlag = editingMessage == null && (hasText
                            || (!canRecordVoice() && getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC)
                            || (!canRecordVoice() && getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));
                    brandingButton.setVisibility(visibleFlag && isOwner
                            ? View.VISIBLE
                            : View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    // When empty input leaves the record button showing, the content is inset by
                    // 44dp: on the left for the classic layout and on the right for the others.
                    // All other states clear the margins.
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
                // Clearing the input re-arms the one-shot mention trigger below.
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
                // Fires once per non-empty input; mentionTriggered is only set when a presenter
                // exists, so without one the check runs again on the next change.
                if (!mentionTriggered && s.toString().contains("@")) {
                    if (presenter != null) {
                        mentionTriggered = true;
                        presenter.onMentionTriggered();
                    }
                }

                if (editSaveText != null) {
                    // Saving an edit is only enabled when the text has non-whitespace content.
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
                // Returning false leaves the long click unconsumed, so default handling such as
                // text selection still runs after the keyboard is hidden.
                return false;
            }
        });
        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onDelKeyPressed() {
                // With option 0, pressing delete on an empty input resets the chat option.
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

    private void showCallBackDialog(Actor actor) {
        if (actor == null) {
            return;
        }
        // No dialog is shown for actors with calling disabled.
        if (actor.isCallDisabled()) {
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        String title = AppResources.getString(R.string.You_are_about_to_make_a_call);
        String content = AppResources.getString(R.string.You_are_about_to_call_back,
                new Object[]{NameFormatter.getDisplayName(actor)});
        builder.setTitle( title);
        builder.setMessage(content);
        Bundle extras = new Bundle();
        // The dialog extras hold the actor's ids, with the same keys that updateItems compares
        // against feeds.
        extras.putString("objectId", actor.getObjectId());
        extras.putString("itemId", actor.getId());
        builder.setExtras(extras);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dial_missed_call_dlg");
    }


    @Override
    public void postCallFeedMessage(Actor actor, long timestamp) {
        // Nothing is posted for the current user, or while a presenter exists and reports itself
        // active.
        if (actor == null || actor.isMyself() ||
                (presenter != null && presenter.isActive())) {
            return;
        }

        List<Actor> actorList = new ArrayList<Actor>();
        actorList.add(actor);
        // What=1, arg1=2, with the actor in a one-element list; the timestamp travels in the
        // message data under "chat_feed_timestamp". The handler must already be set before this is
        // called.
        Message msg = handler.obtainMessage(1, 2, 0, actorList);
        Bundle data = new Bundle();
        data.putLong("chat_feed_timestamp", timestamp);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Picks the attachment to open in this order: the page comment's attachment, then the flow
     * to-do's attachment when that to-do is a PositionComment, then the file when there is no
     * first page, and otherwise the pages.
     */
    private void openPageForEntity(Feed entity, PageMode pageMode) {
        if (entity == null) {
            return;
        }
        if (entity.getPageComment() != null) {
            Attachment attachment = entity.getPageComment().getAttachment();
            if (null != attachment) {
                openPageForAttachment(entity, pageMode, attachment);
                return;
            }
        }
        if (entity.getFlow() != null && entity.getFlow().getTodo() != null && entity.getFlow().getTodo() instanceof PositionComment) {
            PositionComment pageComment = (PositionComment)entity.getFlow().getTodo();
            Attachment attachment = pageComment.getAttachment();
            if (null != attachment) {
                openPageForAttachment(entity, pageMode, attachment);
                return;
            }
        }
        if (entity.getFirstPage() == null) {
            openPageForAttachment(entity, pageMode, entity.getFile());
        } else {
            Attachment file = null;
            List<Attachment> pages = entity.getPages();
            if (pages != null) {
                // Stops at the first non-null page that is not missing its file. If none
                // qualifies, the last entry is passed, which may be null or missing; a null page
                // list passes null.
                for (int i = 0; i < pages.size(); i++) {
                    file = pages.get(i);
                    if (file != null && !file.isFileMissing()) {
                        break;
                    }
                }
            }
            openPageForAttachment(entity, pageMode, file);
        }
    }

    @Override
    public void updateMentionList(List<ChatUser> chatUserList) {
        UiText.bindMentionUsers(mentionAdapter, chatUserList);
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
        builder.setExtras(extras);
        super.showDialog(builder.build(), tag);
    }

    private void expandInput(float downY) {
        // The same Y value is passed as both arguments.
        animateSlide(downY, downY);
        positionRecordIndicator();
        expandIcon.setVisibility(View.VISIBLE);
    }

    private void setItemAction(FeedVO feedVo, ItemAction action) {
        // Does nothing when the item has no action state; the adapter refresh redraws the new
        // action.
        if (feedVo == null || feedVo.getActionState() == null) {
            return;
        }
        feedVo.getActionState().setAction(action);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
