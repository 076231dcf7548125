package com.belrazo.binder.ui.chat;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.contact.ContactDetailsFragment;
import com.belrazo.binder.core.select.binder.SelectBinderFragment;
import com.belrazo.binder.core.select.folder.SelectFolderFragment;
import com.belrazo.binder.core.share.FileSender;
import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.auth.BinderLoadListener;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.ReferenceFolder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.conversation.ConversationItem;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ContactSaver;
import com.belrazo.binder.ui.util.FileOpener;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.parceler.Parcels;

/**
 * Chat screen fragment. It is the view for ChatPresenter and the listener for list-item actions,
 * flows, emoji, loading and the chat header. The presenter may be null before attach or after
 * detach, so most presenter calls are guarded.
 */
public class ChatFragment extends BaseFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatAdapterBase.ItemListener, View.OnTouchListener,
        FlowHost.FlowListener, EmojiPanel.EmojiListener, EmojiAdapter.EmojiClickListener, ChatLoadingHelper.LoadingListener, ChatHeaderListener.HeaderListener {

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    private float downX;

    private RelativeLayout containerLayout;
    private LinearLayout contentLayout;
    ListView listView;

    private View emptyView;

    private View placeholderView;

    ChatBinding chatBinding;
    private ChatLoadingHelper chatLoadingHelper;
    private View acdStatusLayout;
    private ChatHeaderListener acdStatusController;
    private LinearLayout newMessageBadgeLayout;
    private TextView newMessageBadgeText;
    private Feed feedEntity = null;
    private int pendingMessagesNum = 0;
    private ConversationItem conversationDelegate;

    private BinderFile pendingFile = null;

    private BrandingImageButton brandingButton;

    private View contentView;
    private View overlayView;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView expandIcon;
    private EmojiconAutoMentionedTextView inputEditText;
    private MaterialCardView cardView;
    private FlexibleRichTextView richTextView;
    private LinearLayout toolbarLayout;
    private View emptyHeaderView;
    private ChatConfig chatConfig2;
    private ChatControllerImpl chatController;

    private UserBinder binder;

    /**
     * Routes one list-item action. Every case that ends in break falls through to hiding the
     * keyboard. JOIN_MEET (when a listener takes it), a completed SIGN and an ACD
     * INITIATE_AUDIO_CALL return early and leave the keyboard as it is.
     */
    @Override
    public void onItemAction(ChatAdapterBase.ActionType action, FeedVO feedVO, View view, Object extra) {
        URL url = null;
        boolean handled = false;
        switch (action) {
            case AUDIO:
                playAudio(feedVO);
                break;
            case AVATAR:
                showMemberProfile(feedVO);
                break;
            case AVATAR_LONG:
                onAvatarLongClick(feedVO, view);
                break;
            case VIDEO:
                playVideo(feedVO.getFeed());
                break;
            case PAGE:
                openFeedPage(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openFeedPage(feedVO.getFeed(), PageMode.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                // extra must be a non-null Integer resource index here. A null unboxes to a
                // NullPointerException.
                openEmailResource(feedVO.getFeed(), (Integer) extra);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feedVO.getFeed(), ((Integer) extra).intValue());
                break;
            case TODO:
                showTodoDetail(extra);
                break;
            case TODO_ACTIVITIES:
                showTodoActivities(extra);
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openNote(feedVO.getFeed());
                break;
            case CONTAINER_LONG:
                showContainerMenu(feedVO, view);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    // Reads the chat item from the fragment arguments under "UserBinderVO". The
                    // argument must have been set when the fragment was created.
                    ChatItemVo userBinderVO = (ChatItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    conversationDelegate.onAddMembers(userBinderVO.getUserBinder().getBinderObject());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                try {
                    url = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // If the URL failed to parse, url stays null and is still passed on.
                ActivityNav.openUrl(AppResources.getAppContext(), url);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    ((ChatPresenter) presenter).showEmailToBinder();
                }
                break;
            case BEGINNING_EDIT:
                onEditRequested((String) extra);
                break;
            case PLAY_MEET_RECORDING: {
                String recordingUrl = feedVO.getFeed().getMeetRecordingUrl();
                if (recordingUrl != null) {
                    ActivityNav.playMedia(AppResources.getAppContext(), recordingUrl);
                    // Breaking inside the null check means the error log runs only when there is
                    // no recording URL.
                    break;
                }
                Log.e("chat_fragment", "PLAY_MEET_RECORDING, uri is null");
                break;
            }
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
                // The meet is handed to the host's join listener only. With no controller or
                // listener the action is dropped and the keyboard is hidden.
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
                cancelUploading(feedVO.getFeed());
                break;
            case MXBUTTON: {
                if (feedVO == null) {
                    break;
                }
                Log.e("chat_fragment",
                        "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                // Button data is read from view tags: key_1 holds the button type, key_2 to key_4
                // hold the postback values. All of them must be Strings or the casts fail.
                String buttonType = (String) view.getTag(R.id.tag_key_1);
                String tagValue2 = (String) view.getTag(R.id.tag_key_2);
                String tagValue3 = (String) view.getTag(R.id.tag_key_3);
                String tagValue4 = (String) view.getTag(R.id.tag_key_4);
                if ("bot_account_link".equals(buttonType)) {
                    if (presenter != null) {
                        ((ChatPresenter) presenter).linkBotAccount(feedVO.getFeed());
                    }
                    break;
                }
                if ("bot_postback".equals(buttonType)) {
                    if (presenter != null) {
                        ((ChatPresenter) presenter).sendBotPostback(feedVO.getFeed(), tagValue3, tagValue2, tagValue4,
                                AppResources.getAccount().getUserId());
                    }
                    break;
                }
                "callback".equals(buttonType);
                break;
            }
            case SIGN: {
                SignatureFile file = feedVO.getFeed().getSignatureFile();
                // A signature that is already completed opens nothing and skips the keyboard
                // hiding.
                if (file.isCompleted()) {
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
                openTodoAttachment(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFlowBaseObjectPage(feedVO.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS: {
                BinderFile binderFile = feedVO.getFeed().getBinderFile();
                if (binderFile != null) {
                    Bundle bundle = new Bundle();
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.setBinderFile(binderFile);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                    ActivityNav.startActivity(getContext(), MXStackActivity.class, ContactDetailsFragment.class.getName(), bundle);
                }
                break;
            }
            case SAVE_CONTACT:
                ContactSaver.saveContact(getActivity(), (VCard) view.getTag(R.id.tag_key_2));
                break;
            case INITIATE_AUDIO_CALL: {
                // ACD chats never start an audio call from this button.
                if (feedVO.getFeed().getBinderObject().isAcd()) {
                    return;
                }
                ChatUser owner = feedVO.getFeed().getMeet().getOwner();
                // Callback precedence: the missed-call listener wins outright. Next comes the
                // call-button listener, whose return value decides whether the built-in audio call
                // is skipped. The built-in call also needs the audio-call capability.
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(owner));
                    break;
                }
                if (chatController != null && chatController.getCallButtonListener() != null) {
                    Log.i("chat_fragment", "click miss call button: notify callback");
                    handled = chatController.getCallButtonListener().onCallTapped(view, new ChatImpl(binder));
                }
                if (CoreSession.getInstance().getUserCapabilities().isAudioCallEnabled() && !handled) {
                    startAudioCall(owner);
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
        Bundle bundle = new Bundle();
        bundle.putString("objectId", entity.getObjectId());
        bundle.putString("itemId", entity.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.build(), tag);
    }

    /**
     * Opens an attachment or binder file in the viewer for the given mode. Any null argument,
     * another entity type, or a feed without a binder object is a silent no-op. The flow
     * controller is reset only once every check has passed.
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
                ChatNavigator.openComment(getActivity(), binderObj, (BinderComment) null, entity);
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

    @Override
    public void onFlowFile(BinderFile binderFile, List<Attachment> list, String msg, String objId, String itemId) {
        // The presenter gets first refusal. Only when handleAction returns false is the file
        // shared. The shared FileSender singleton is reset and rebound to this presenter and
        // activity before each use, so no state from an earlier send carries over.
        if (presenter != null && !((ChatPresenter) presenter).handleAction(msg, objId, itemId)) {
            FileSender.getInstance().reset();
            FileSender.getInstance().setPresenter((FilesPresenter) presenter);
            FileSender.getInstance().setActivity(getActivity());
            FileUtils.shareFile((FilesPresenter) presenter, binderFile, msg);
        }
    }

    @Override
    public void onFlowResource(Feed feed, String msg, String objId, String itemId) {
        if (presenter != null && !((ChatPresenter) presenter).handleAction(msg, objId, itemId)) {
            FileSender.getInstance().reset();
            FileSender.getInstance().setPresenter((FilesPresenter) presenter);
            FileSender.getInstance().setActivity(getActivity());
            FileSender.getInstance().setFiles(feed.getFiles());
            // Sends the feed's files. The first flag is true when the feed is not the user's own.
            FileSender.getInstance().send(!feed.isMine(), false, msg, 2);
        }
    }

    private void openEmailResource(Feed feed, Integer index) {
        // index must be non-null, since it is unboxed. A missing resource is logged and ignored.
        FeedResource attachment = getAttachment(feed, index.intValue());
        if (attachment == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }
        BinderFile binderFile = attachment.getFile();
        if (binderFile != null) {
            ChatNavigator.openPage(getActivity(), feed.getBinderObject(), binderFile);
        }
    }

    private void onResourceSelected(Feed feed, FeedResource resource) {
        if (presenter != null) {
            ((ChatPresenter) presenter).openResource(feed, resource);
        }
    }

    @Override
    public void onTimestamp(long millisecond) {
        if (presenter != null) {
            ((ChatPresenter) presenter).seekToTime(millisecond);
        }
    }

    /**
     * Opens the picker used to copy feed resources into a folder. The copy action fields are added
     * only for a non-empty attachment list, and the presenter is primed with that list. The binder
     * picker is used when the presenter asks for it. Otherwise the folder picker is opened
     * directly. Both use request code 8.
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
                ((ChatPresenter) presenter).setResourcesToCopy(attachments);
            }
        }
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", FeatureFlags.getInstance().getBoolean(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", isControllerReady());
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        if (presenter != null && ((ChatPresenter) presenter).shouldSelectBinder()) {
            ActivityNav.startFragmentForResult(getActivity(), ChatNavigator.buildRequestCode(8),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            ActivityNav.startFragmentForResult(getActivity(), ChatNavigator.buildRequestCode(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public void openUri(String url, String binderId) {
        FileOpener.openUri(getActivity(), Uri.parse(url.toString()), binderId);
    }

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
            // getPositionById returns -1 when the feed is not in the list yet.
            position = chatBinding.getPositionById(feed.getId());
        } else {
            binderId = "";
        }
        if (!binderId.equals(getCurrentBinder().getBinderId())) {
            Log.w("chat_fragment", "scrollToFeed: not this binder, skip!");
            return;
        }
        if (position != -1) {
            scrollToPosition(position);
            // Clears any pending target once the scroll has happened.
            feedEntity = null;
        } else if (loadIfMissing) {
            // not loaded yet: remember it and load the feeds around its sequence
            Feed feed = feedEntity = (Feed) entity;
            // Pending target kept in feedEntity for when the load completes. loadIfMissing assumes
            // a non-null presenter.
            presenter.loadFeeds(null, Long.valueOf(feed.getSequence()));
            presenter.refreshFeeds();
        }
    }

    private void openFlow(FeedVO feedVO, boolean keyboard) {
        // Deleted feeds never open a flow.
        if (feedVO == null || feedVO.isDeleted()) {
            return;
        }

        Feed feed = feedVO.getFeed();
        ChatNavigator.openFlow(getActivity(), feed, keyboard);
    }

    private void openAttachmentPage(Feed feed, PageMode mode) {
        if (feed == null) {
            return;
        }

        ReferenceFolder referenceFolder = feed.getReferenceFolder();
        if (referenceFolder == null || referenceFolder.isInvalid()) {
            return;
        }

        List<BaseEntity> files = referenceFolder.getItems();
        if (files == null || files.isEmpty()) {
            return;
        }

        // Opens only the first usable item: a removed Attachment is skipped, and the loop stops at
        // the first live Attachment or any BinderFile.
        for (BaseEntity file : files) {
            if (file instanceof Attachment) {
                Attachment attachment = (Attachment) file;
                if (attachment.isRemoved()) {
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

    @Override
    public void addLoadListener(BinderLoadListener listener) {
        if (chatBinding != null) {
            chatBinding.addLoadListener(listener);
        }
    }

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

    @Override
    public void updateLoading(UserBinder binder, boolean loading) {
        if (chatLoadingHelper != null) {
            // While loading, the indicator is delayed 200 ms so quick loads don't flash it. When
            // loading stops it updates at once.
            chatLoadingHelper.setLoadingDelay(loading ? 200 : 0);
            chatLoadingHelper.refresh();
        }
    }

    @Override
    public void onBinderError(int error, UserBinder binder) {
        showErrorDialog(binder, error);
    }

    /**
     * Retry dialog. Error 3000 gets the no-network text and every other code gets the generic
     * text. Retry replays the loading helper's stored payload through the presenter.
     */
    private void showErrorDialog(UserBinder binderObj, final int error) {

        AlertDialog.Builder builder = new RetryDialogBuilder(getActivity());

        // 3000: no network connection
        if (error == 3000) {
            builder.c(R.string.No_Internet_Connection);
            builder.b(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.c(R.string.Something_went_wrong);
            builder.b(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }

        builder.a(R.string.Dismiss, null);

        builder.b(R.string.Retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ChatPresenter) presenter).retryLoad(chatLoadingHelper.retryPayload);
            }
        });

        builder.c();
    }

    @Override
    public void onBinderUpdated(BinderObject binder, boolean isRefresh) {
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

    @Override
    public void setupChatHeader(BinderObject binderObject) {
        if (presenter.isMember()) {
            Context context = getActivity();
            contentView = LayoutInflater.from(context).inflate(R.layout.mx_chat_header_view, null);
            // Adds a new header each time it is called, so callers should invoke this once per
            // list.
            listView.addHeaderView(contentView);

            overlayView = contentView.findViewById(R.id.pending_space);
            cardView = (MaterialCardView) contentView.findViewById(R.id.card_mx_chat_header);
            richTextView = (FlexibleRichTextView) contentView.findViewById(R.id.tv_chat_header_description);
            cardView.setCardBackgroundColor(chatConfig2.getIncomingChatMessageBackgroundColor() == 0 ? ThemeManager.getInstance().getChatBubbleColor() : chatConfig2.getIncomingChatMessageBackgroundColor());

            if (chatConfig2.getIncomingChatMessageTextColor() != 0) {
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
}
