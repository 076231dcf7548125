package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.card.MaterialCardView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.core.adapter.ChatLoader;
import com.belrazo.binder.core.event.BinderEventBus;
import com.belrazo.binder.core.file.FileSender;
import com.belrazo.binder.core.mvp.BaseFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.AdapterUtil;
import com.belrazo.binder.ui.util.FileOpener;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * Chat screen for one binder. It routes input-bar clicks, confirmation-dialog results, touch and
 * focus events, and lifecycle steps to a ChatPresenter. Both event buses are registered in
 * onCreate and unregistered in onDestroy, so those two methods must stay paired.
 */
public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatAdapterBase.OnItemActionListener, View.OnTouchListener,
    FlowHost.FlowListener, EmojiPanel.EmojiListener, EmojiAdapter.EmojiClickListener,
        ChatLoadingHelper.Callback, ChatHeaderListener.Callback {

    ListView listView;
    ChatBinding adapter;

    private View footerView;
    private View emptyView;

    private LinearLayout toolbarLayout;
    private LinearLayout attachLayout;
    private TextView titleText;
    private TextView subtitleText;
    private boolean isReadOnly;
    private float downX;
    private float downY;
    private boolean isComposing;

    private Handler handler;

    private int chatOption = 2;
    private Map<Actor, Long> entitySequences = new HashMap<>();
    private long lastTypingTime = 0L;

    private ChatConfig chatConfig2;
    private ChatControllerImpl chatController;
    private ChatClientPendingViewModel pendingViewModel;
    private EmojiconAutoMentionedTextView inputEditText;
    private CheckableImageButton attachButton;
    private BrandingImageButton brandingButton;
    private BrandingImageButton emojiButton2;
    private LinearLayout emojiPanel;

    private FeedVO pendingMessageVo = null;
    private BinderFile pendingFile = null;
    private Attachment currentFile = null;

    private Feed editingMessage = null;
    private MaterialCardView cardView;
    private FlexibleRichTextView richTextView;
    private View contentView;
    private View overlayView;
    private View placeholderView;
    private String draftText = null;
    private int fallbackUnread = 0;

    private Binder3 binder;
    private ChatLoadingHelper chatLoadingHelper;

    private AlphaAnimation fadeAnimation;
    private FlowHost flowController;

    private ChatLoader chatConfig;
    private CommonAdapter dialog;
    private static int pageSize = 20;
    private Feed feedEntity = null;

    public void pickAttachment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionCode) {
                // Only one pending item is opened per grant, in this priority: pendingMessageVo,
                // then pendingFile, then currentFile. Each callback clears only the field it
                // opened, so a lower-priority item waits for a later grant.
                if (pendingMessageVo != null) {
                    FileOpener.open(getActivity(), (FilesPresenter) presenter, pendingMessageVo.getEntity(), new FileOpener.FileOpenerCallback() {
                        @Override
                        public void onFileResult(String fileName, FeedResource file) {
                            // The presenter is checked again because the file result can arrive
                            // after the view has been torn down.
                            if (presenter != null) {
                                ((ChatPresenter) presenter).handleFileResult(fileName, file);
                            }
                            pendingMessageVo = null;
                        }

                        @Override
                        public void onFilesResult(String uniqueMessageId, List<Attachment> files, boolean isFileLink) {
                            if (presenter != null) {
                                ((ChatPresenter) presenter).handleFilesResult(uniqueMessageId, files, isFileLink);
                            }
                            pendingMessageVo = null;
                        }
                    });
                } else if (pendingFile != null) {
                    FileOpener.open(getActivity(), (FilesPresenter) presenter, pendingFile, new FileOpener.FileOpenerCallback() {
                        @Override
                        public void onFileResult(String fileName, FeedResource file) {
                            if (presenter != null) {
                                ((ChatPresenter) presenter).handleFileResult(fileName, file);
                            }
                            pendingFile = null;
                        }

                        @Override
                        public void onFilesResult(String uniqueMessageId, List<Attachment> files, boolean isFileLink) {
                            if (presenter != null) {
                                ((ChatPresenter) presenter).handleFilesResult(uniqueMessageId, files, isFileLink);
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
                                        ((ChatPresenter) presenter).handleFileResult(fileName, file);
                                    }
                                    currentFile = null;
                                }

                                @Override
                                public void onFilesResult(String uniqueMessageId, List<Attachment> files, boolean isFileLink) {
                                    if (presenter != null) {
                                        ((ChatPresenter) presenter).handleFilesResult(uniqueMessageId, files, isFileLink);
                                    }
                                    currentFile = null;
                                }
                            });
                }
            }
        };
        // The picker flow runs only from the permission callback. With no pending item set, the
        // grant does nothing.
        mPermissionHelper.requestPermission(activity, 20160, callback);
    }


    /**
     * Returns to the default option 2 and reapplies the input mode for it.
     */
    public void resetChatOption() {
        chatOption = 2;
        applyInputMode();
    }


    /**
     * Flips only the button's selected state. Showing or hiding the panel happens elsewhere.
     */
    public void toggleToolbar() {
        if (emojiButton2 != null) {
            emojiButton2.setSelected(!emojiButton2.isSelected());
        }
    }


    @Override
    public void scrollToBottom() {
        if (listView != null && adapter != null) {
            // Scrolls to the last item. With an empty list the target is -1.
            listView.smoothScrollToPosition(getListItemCount() - 1);
        }
    }


    @Override
    public boolean isScrolledToEnd() {
        boolean canScrollDown = true;

        if (listView != null && adapter != null) {
            int childCount = listView.getChildCount();
            // A list with no laid-out children is reported as scrolled to the end.
            if (childCount <= 0) {
                return true;
            }
            View lastChild = listView.getChildAt(childCount - 1);
            // The footer is the last child only when the bottom of the list is on screen. Any
            // other last child means more content lies below.
            canScrollDown = lastChild == footerView;
        }

        return canScrollDown;
    }


    @Override
    public void hideLoadMoreProgress() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, a restored description editor dialog has no presenter, so the current
        // one is handed to it.
        Fragment dialog = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (dialog instanceof DescriptionEditor) {
            ((DescriptionEditor) dialog).setPresenter(presenter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 141 is handled. A missing "isSuccess" extra counts as
        // false and sets result code 0 before the reload.
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            if (chatLoadingHelper != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                chatLoadingHelper.setResultCode(isSuccess ? 200 : 0);
                chatLoadingHelper.reload();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            clearComposeState();
        } else if (viewId == R.id.tv_save) {
            // Input that is empty or whitespace only is ignored and leaves edit mode open.
            String text = inputEditText != null ? inputEditText.getText().toString() : "";
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }

            // if editing text is not changed, no need to update it.
            if (inputEditText != null && d.a.a.a.a.e_2.b(text, draftText)) {
                clearComposeState();
                return;
            }

            // The message is sent before edit mode and the stored draft are cleared, so the send
            // still sees the edited state.
            sendMessage(true);

            setEditMode(false);
            showEditBar(false);
            editingMessage = null;
            draftText = null;

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        } else if (viewId == R.id.btn_close_notification) {
            hideMentionPanel();
        } else if (viewId == R.id.pending_invites_holder) {
            openMediaPicker();
        } else if (viewId == R.id.btn_close_doc_notification) {
            hideRecordingPanel();
        } else if (viewId == R.id.pending_documents_holder) {
            openFilePicker();
        } else if (viewId == R.id.et_input) {
            // Tapping the input closes the attach panel and the emoji panel so the keyboard does
            // not share space with them.
            if (attachLayout != null && attachButton != null && attachButton.isChecked()) {
                attachButton.setChecked(false);
                attachLayout.setVisibility(View.GONE);
            }
            if (emojiButton2.isSelected()) {
                emojiButton2.setSelected(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.btn_close_transaction) {
            hideUnreadPanel();
        } else if (viewId == R.id.transaction_holder) {
            openBinderInfo();
        }
    }

    @Override
    public void onClickPositive(CommonAdapter a_) {
        super.onClickPositive(a_);
        // Every delete tag except the position comment rebuilds a Feed from only the "objectId"
        // and "itemId" arguments. The presenter call identifies the target by those two values
        // alone.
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
            if (presenter != null) {
                Bundle bundle = a_.getArguments();
                // This dialog carries a whole parceled BinderFeedVO rather than id strings.
                BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(bundle.getParcelable("BinderFeedVO"));
                presenter.deletePageComment(feedVO.getFeed());
            }

        } else if ("delete_sign_file_dlg".equals(tag)) {
            // Unlike the other branches, the feed is built before the presenter null check. Only
            // the delete call is skipped when the presenter is missing.
            Bundle bundle = a_.getArguments();

            String wid = bundle.getString("objectId");
            String rid = bundle.getString("itemId");

            Feed feed = new Feed();
            feed.setObjectId(wid);
            feed.setItemId(rid);
            if (presenter != null) {
                ((ChatPresenter) presenter).deleteSignFile(feed);
            }
        }  else if ("dial_missed_call_dlg".equals(tag)) {
            Bundle bundle = a_.getArguments();
            String wid = bundle.getString("objectId");
            String fid = bundle.getString("itemId");
            // The missed-call target is rebuilt as an Actor, and the call is placed only after
            // permission 20190 is granted.
            final Actor actor = new Actor();
            actor.setObjectId(wid);
            actor.setItemId(fid);
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int flag) {
                        if (presenter != null) {
                            ((ChatPresenter) presenter).dialMissedCall(actor);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in menu group 1 are handled here. The super call still runs for every item.
        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);
        // This fragment expects arguments that include "UserBinderVO". The binder taken from it is
        // used right away to set up the presenter and the view model.
        Parcelable parcelable = super.getArguments().getParcelable("UserBinderVO");
        ChatItemVo chatItemVo = (ChatItemVo) Parcels.unwrap(parcelable);

        presenter = new ChatPresenterImpl();
        binder = chatItemVo.getBinder();
        ((ChatPresenter) presenter).setBinder(binder);

        BinderEventBus.getInstance().register(this);
        Binder2 binder2 = new Binder2();
        binder2.setObjectId(binder.getObjectId());

        ChatUserWrapper userWrapper = new ChatUserWrapper(ChatClientPendingViewModel.fromBinder(binder2));
        // The view model is scoped to the activity, so it outlives this fragment and is shared
        // with anything else in the activity that asks for the same class.
        pendingViewModel = ViewModelProviders.of(getActivity(), userWrapper).get(ChatClientPendingViewModel.class);
        pendingViewModel.load();


        // The chat option is restored from saved state, with 2 as the default both here and when
        // there is no saved state.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }

        chatConfig = new ChatLoader<>(getActivity(), new ArrayList<>());
        // The controller may not be registered yet. onCreateView looks it up again while it is
        // still null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig2 = chatController.getChatConfig();
        }

        // A BinderFeedVO argument takes precedence over the sequence_type/entity_sequence pair.
        // fallbackUnread is filled only when neither is given.
        if (super.getArguments().containsKey("BinderFeedVO")) {
            Parcelable parcelable2 = super.getArguments().getParcelable("BinderFeedVO");
            BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(parcelable2);
            feedEntity = feedVO.getFeed();
            // Jump to the given feed.
            presenter.setTargetSequence(null, feedEntity.getSequence());
        } else  if (super.getArguments().containsKey("sequence_type")
                && super.getArguments().containsKey("entity_sequence")) {
            // Move to the target Feed if needed.
            String seqType = super.getArguments().getString("sequence_type");
            // Both keys must be present. A lone sequence_type or entity_sequence falls through to
            // the unread-count branch.
            long entitySeq = super.getArguments().getLong("entity_sequence");
            presenter.setTargetSequence(seqType, entitySeq);
        } else {
            fallbackUnread = getBinder().getUnreadFeedCount();
        }
        EventBus.getDefault().register(this);

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (chatController == null) {
            // This is a second chance to find the controller, and the chat config is read whenever
            // it is found.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig2 = chatController.getChatConfig();
            }
        }
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        footerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        emptyView = footerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Both bus registrations made in onCreate are undone here, before the adapter is released.
        BinderEventBus.getInstance().unregister(this);

        // The adapter is unregistered, released and cleared, then set to null so later callbacks
        // that check it do nothing.
        if (adapter != null) {
            AdapterUtil.unregister(adapter);
            adapter.release();
            adapter.clear();
            adapter = null;
        }

        feedEntity = null;

        FileSender.getInstance().clear();
        if (flowController != null) {
            flowController.destroy();
            flowController = null;
        }

        // Pending handler messages and the cached entity sequences are cleared together under this
        // lock.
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

    @Override
    public void onDestroyView() {
        // The presenter is cleaned up before the view is destroyed. The draft is saved last, once
        // the timer message is removed.
        if (presenter != null) {
            ((ChatPresenter) presenter).cleanup();
        }

        super.onDestroyView();
        if (timerHandler != null) {
            timerHandler.removeMessages(2);
        }
        saveDraft();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int viewId = view.getId();
        if (viewId == R.id.et_input) {
            if (hasFocus) {
                // Posting defers the jump until the list has laid out, which usually happens after
                // focus has resized the window.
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

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            ((ChatPresenter) presenter).setActive(false);
        }

        // An active flow controller is reset on pause so it does not stay open in the background.
        if (flowController != null && flowController.isActive()) {
            resetFlowController();
        }

        // When isReadOnly is set, any recording is discarded and its timer message is removed on
        // pause.
        if (isReadOnly) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The emoji panel state is reapplied on each resume.
        toggleEmojiPanel();
        if (presenter != null) {
            ((ChatPresenter) presenter).setActive(true);
        }
        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The toolbar state is saved only when its button exists.
        if (emojiButton2 != null) {
            outState.putBoolean("ToolbarState", emojiButton2.isSelected());
        }

        // Save the chat mode.
        outState.putInt("chat_option", chatOption);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isComposing = false;
            downX = event.getX();
            downY = event.getY();
        }

        // The flag is checked first so the distance math stops after the threshold is crossed
        // once. It stays set until the next ACTION_UP or ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !isComposing) {
            float moveX = Math.abs(event.getX() - downX);
            float moveY = Math.abs(event.getY() - downY);
            // pageSize doubles as the drag threshold. A move of more than 20 units along either
            // axis from the down point sets isComposing. For example, down at (100,100) and move
            // to (115,125) gives dx 15 and dy 25, and 25 > 20 sets the flag. Changing pageSize
            // also changes this threshold.
            if (moveX > pageSize || moveY > pageSize) {
                isComposing = true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            isComposing = false;
        }

        // The event is passed back to the view's own handler, so this listener only observes the
        // gesture and never consumes it.
        return view.onTouchEvent(event);
    }

}
