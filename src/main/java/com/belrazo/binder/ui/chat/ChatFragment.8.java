package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.utils.ListHelper;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.forward.picker.ForwardBinderFragment;
import com.belrazo.binder.core.loader.ChatLoader;
import com.belrazo.binder.core.meet.MeetLauncher;
import com.belrazo.binder.core.mvp.BaseFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.Meet;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.conversation.ConversationItem;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.CommentHelper;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.util.NavigationHelper;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The class of chat message fragment.
 */
public class ChatFragment extends BaseFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatAdapterBase.ItemActionListener, View.OnTouchListener,
        FlowHost.FlowListener,
        EmojiPanel.EmojiListener,
        EmojiAdapter.EmojiClickListener, ChatLoadingHelper.LoadingListener, ChatHeaderListener.HeaderCallback {

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    private int pageMode = 2;

    ListView listView;
    private RelativeLayout containerLayout;
    private View contentView;
    private TextView titleText;
    private TextView subtitleText;
    private BrandingImageButton brandingButton;
    private LinearLayout toolbarLayout;
    private View emptyView;
    private View placeholderView;
    private View overlayView;
    private MaterialCardView cardView;
    private FlexibleRichTextView richTextView;
    private LinearLayout inputContainer;

    private EmojiconAutoMentionedTextView inputEditText;
    private View inputTextLayout;
    private Button emojiButton;
    private ImageButton recordButton;

    private FeedVO pendingMessageVo = null;
    private BinderFile pendingFile = null;
    private BinderPage currentFile = null;

    private FlowHost flowController;

    private boolean isReadOnly;

    private Feed editingMessage = null;
    private String draftText = null;
    private ChatControllerImpl chatController;

    private ConversationItem conversationDelegate;

    private ChatLoader chatConfig;
    private float downY;

    private AlphaAnimation fadeAnimation;

    /**
     * Runs the context-menu command picked for a chat row. The menu item id selects the action and
     * the row comes from the menu info position. Cases that never read the feed still need the row
     * to exist.
     */
    private void handleContextMenuItem( MenuItem item ) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Rejects a position outside the list before reading the item, so a stale menu on a
        // changed list does nothing instead of throwing. The range is 0 to getListItemCount() - 1.
        if( menuInfo.position < 0 || menuInfo.position >= getListItemCount()) {
            Log.i( "chat_fragment", "java.lang.IndexOutOfBoundsException  return" );
            return;
        }

        FeedVO feedVo = ( FeedVO ) listView.getItemAtPosition( menuInfo.position );
        // A null row ends the command quietly.
        if( feedVo == null ) return;

        Feed feed = feedVo.getFeed();

        switch( item.getItemId()) {
            case 100: {
                // Rows of type 7 copy the text chosen by MessageChecks. Every other row copies the
                // comment source converted to display text.
                if( feedVo.getType() == 7 ) {
                    String text = MessageChecks.getTextForCopy( feed );
                    ClipboardHelper.copyToClipboard( getActivity(), text );
                    break;
                }
                String text = CommentHelper.toDisplayText( MessageChecks.getCommentSource( feed ));
                ClipboardHelper.copyToClipboard( getActivity(), text );
                break;
            }

            case 101:
                // When the delete-message flag is on, deletion always goes through the
                // confirmation dialog. When it is off, a feed with attachments still asks first,
                // and a plain message is deleted at once.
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
                Post post = feed.getBoardComment();
                if( post == null ) break;
                // Forwards the rich text when there is any, and the plain text otherwise.
                String data = !TextUtils.isEmpty( post.getRichText()) ? post.getRichText() : post.getText();
                Bundle bundle = new Bundle();
                bundle.putBoolean( "show_create_binder",
                        FeatureFlags.getInstance().isEnabled( R.bool.enable_create_binder ));
                bundle.putBoolean( "show_current_binder", false );
                bundle.putString( "data", data );
                bundle.putInt( "action_id", 114 );
                ActivityNav.startFragment( getActivity(), ChatNavigator.getActivityClass( 8 ),
                        ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment" );
                break;
            }

            case 104: {
                Post post = feed.getBoardComment();
                if( post == null ) break;
                String text = post.getText();
                // An empty or null text sends nothing. Mentions are parsed against the current
                // binder before sending.
                if( !TextUtils.isEmpty( text )) {
                    if( presenter != null ) {
                        (( ChatPresenter ) presenter ).sendTextMessage( text, null, MentionUtils.parseMentions( text, chatConfig.getBinderObject()));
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
                    // Once the feed is deleted, the flow controller is reset only if it reports
                    // that it consumed this row.
                    if( flowController != null && flowController.consumeItem( feedVo )) {
                        resetFlowController();
                    }
                }
                break;

            case 106: {
                if( feed == null ) break;
                NamedEntity entity = feed.getTodo();
                if( entity == null ) break;
                String name = entity.getName();
                ClipboardHelper.copyToClipboard( getActivity(), name );
                break;
            }

            case 107: {
                if( feed == null ) break;
                ChatSession session = feed.getTodo();
                if( session == null ) break;
                openChatSession( session );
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
                if( feedVo.getType() == 9 ) {
                    Meet meet = feed.getMeet();
                    // A meet feed of type 804 goes to the presenter together with its recording
                    // sequence. Any other meet opens its URL, and only if the URL is non-empty.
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
                // Flow rows open their resource. Every other row opens the feed's file.
                if( feedVo.isFlowItem()) {
                    openResource( feed, feed.getResource());
                    break;
                }
                openFile( feed.getFile());
                break;

            case 114:
                // Attaches to this message. Clearing the file and page targets keeps an earlier
                // pick from winning in pickAttachment.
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
                List<BinderPage> pages = feed.getPages();
                // With no pages, the share uses the resource's file, or every file of the feed
                // when there is no resource. With pages, it uses only the first page's file, and
                // the pages are passed along too.
                if( ListHelper.isEmpty( pages )) {
                    FeedResource resource = feed.getResource();
                    if( resource != null ) {
                        files.add( resource.getBinderFile());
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
                            (( ChatPresenter ) presenter ).removeChatReply( feed );
                        }
                    }
                }
                break;

            case 120:
                showDeleteAttachmentDialog( feed, "delete_flow_attachment_dlg" );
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
                            (( ChatPresenter ) presenter ).removePageReply( feed );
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
                            (( ChatPresenter ) presenter ).removeTodoReply( feed );
                        }
                    }
                }
                break;

            case 127:
                showDeleteAttachmentDialog( feed, "delete_todo_attachment_dlg" );
                break;

            case 128: {
                List<BinderFile> files = new ArrayList<>();
                ArrayList<BinderPage> pages = new ArrayList<>();
                // Pages are shared as their parent file here, so the pages list passed on stays
                // empty.
                for( BaseEntity entity : feed.getTodoReference().getItems()) {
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
                for( BaseEntity entity : feed.getFlowReference().getItems()) {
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
                // Pages count as their file. The first collected file is opened, so the reference
                // must yield at least one file or page.
                for( BaseEntity entity : feed.getTodoReference().getItems()) {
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
                // Only direct files are collected and the first one is opened. Pages are ignored,
                // so at least one file must be present.
                for( BaseEntity entity : feed.getFlowReference().getItems()) {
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
                for( BaseEntity entity : feed.getTodoReference().getItems()) {
                    if( entity instanceof BinderFile ) {
                        files.add(( BinderFile ) entity );
                    } else if( entity instanceof BinderPage ) {
                        pages.add(( BinderPage ) entity );
                    }
                }
                // A file target takes priority over a page. Clearing the pending message makes the
                // pick attach to the referenced item and not to a message.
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
                for( BaseEntity entity : feed.getFlowReference().getItems()) {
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
                openTodoFeed( feed );
                break;

            case 135:
                openFlowFeed( feed );
                break;

            case 136:
                showDeleteAttachmentDialog( feed, "delete_pages_dlg" );
                break;

            case 137:
                showDeleteTodoDialog( feed, "delete_pure_todo_dlg" );
                break;

            case 138:
                showTodoDetail( feed.getTodo());
                break;

            case 139:
                showFeedDetail( feed );
                break;

            case 140: {
                List<BinderPage> pages = feed.getPages();
                BinderFile file;
                // Uses the resource's file or the feed's first file when there are no pages, and
                // the first page's file otherwise. The fallback requires the feed to hold at least
                // one file.
                if( ListHelper.isEmpty( pages )) {
                    FeedResource resource = feed.getResource();
                    file = resource != null ? resource.getBinderFile() : feed.getFiles().get( 0 );
                } else {
                    file = pages.get( 0 ).getBinderFile();
                }
                openBinderFile( file );
                break;
            }

            default:
                break;
        }
    }

    /**
     * Long press on an avatar. A listener registered on the chat controller takes over entirely.
     * Without one, the sender is mentioned in the input.
     */
    private void onAvatarLongClick( FeedVO feedVo, View ivAvatar ) {
        if( feedVo == null ) {
            return;
        }

        // Read-only chats ignore the gesture.
        if( isReadOnly ) {
            return;
        }

        if( chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null ) {
            Actor actor = feedVo.getFeed().getActor();
            chatController.getMemberAvatarLongClickedActionListener().onAction( ivAvatar, new UserImpl( actor ));
        } else {
            // Your own avatar is not mentioned, but the input is still revealed.
            if( !feedVo.isSelf()) {
                insertMention( feedVo.getFeed() );
            }
            inputContainer.setVisibility( View.VISIBLE );

            // In the non-default input style with voice recording allowed, the text field is shown
            // again. The emoji button becomes INVISIBLE, so it keeps its space, and the record
            // button gets its record icon.
            if( !isDefaultInputStyle() && canRecordVoice()) {
                inputTextLayout.setVisibility( View.VISIBLE );
                emojiButton.setVisibility( View.INVISIBLE );
                recordButton.setImageResource( R.drawable.chat_action_record );
            }
        }
    }

    /**
     * Opens the email attachment at position. Nothing happens for a null feed or a feed with no
     * attachment list.
     */
    private void shareEmailResource( Feed feed, int position ) {
        if( feed == null ) {
            Log.e( "chat_fragment", "onEmailResourceShareClick(), feed is null" );
            return;
        }

        // This guard matters because getAttachment calls size() on the list.
        if( feed.getEmailAttachmentFiles() == null ) {
            return;
        }

        FeedResource resource = getAttachment( feed, position );
        openResource( feed, resource );
    }

    /**
     * Forwards a session update to the conversation delegate, if one is set. The object must be a
     * ChatSession.
     */
    private void notifyConversation( Object object ) {
        if( conversationDelegate != null ) {
            conversationDelegate.onChatSessionUpdated(( ChatSession ) object );
        }
    }

    @Override
    public void onResendInvitationClick( View view ) {
        // Needs both the controller and its resend listener. Otherwise the click does nothing.
        if( chatController == null || chatController.getResendInvitationActionListener() == null ) {
            return;
        }
        ChatItemVo vo = (ChatItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        // Tags the view with this fragment so the listener can get back to it from the view.
        view.setTag( this );
        chatController.getResendInvitationActionListener().onAction( view, vo.getUser() );
    }

    private FeedResource getAttachment( Feed feed, int position ) {
        // A negative position or one past the end yields null rather than an exception.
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
     * Opens the item attached to a feed's flow in the given mode. Any missing link in feed, flow
     * or item stops it.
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
            // Signed pages are not opened.
            if( !page.isSigned()) {
                openAttachmentPage( feed, mode, page );
            }
        } else if( item instanceof SignatureFile ) {
            SignatureFile signature = ( SignatureFile ) item;
            // A completed signature is not opened for signing again.
            if( signature.isCompleted()) {
                return;
            }

            Binder binder = feed.getBinder();
            ChatNavigator.openSignFile( getContext(), binder, signature, false );
        } else if( item instanceof BinderFile ) {
            openFilePage( feed, mode, ( BinderFile ) item );
        }
    }

    private void startTextEdit( FeedVO item, Post post ) {
        // Compose state is cleared before the edited feed is recorded, so leftover draft or
        // pending data does not mix into the edit.
        clearComposeState();
        editingMessage = item.getFeed();
        Feed feed = editingMessage;
        // pageMode starts at 2, so this reset runs only after the mode has been set to 0.
        if( pageMode == 0 ) {
            resetChatOption();
        }
        setEditMode( true );

        // Edit mode is entered even when there is no post or input. The text is filled only when
        // the feed, the input and the post all exist.
        if( feed != null && inputEditText != null && post != null ) {
            draftText = CommentHelper.toEditText( post );
            updateInputVisibility( true );
            inputEditText.setText( draftText );
            // Puts the cursor at the end of the loaded text.
            inputEditText.setSelection( draftText.length());
            // Focus and keyboard are delayed 200 ms so the input that was just made visible can
            // take them.
            inputEditText.postDelayed( new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    ActivityNav.showSoftKeyboard( inputEditText.getContext(), inputEditText );
                }
            }, 200L );
        }
    }

    /**
     * Opens the row's context menu, running the 2FA listener first when one is registered for the
     * row's board.
     */
    private void checkAuthAndShowContextMenu( final FeedVO feed, final View view ) {
        Log.i( "chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, view );

        // A null row opens the menu with no check.
        if( feed == null ) {
            getActivity().openContextMenu( view );
            return;
        }

        String boardId = feed.getFeed().getBoardId();

        // Looks up the controller by board id, separately from the fragment's own chatController
        // field.
        ChatControllerImpl chatController = ( ChatControllerImpl ) ActionListenerManager.getInstance().getObject( boardId, "ChatController" );
        // The check applies only when a 2FA listener exists and the row passes isSuccessStatus.
        if( chatController != null && chatController.get2FAActionListener() != null && isSuccessStatus( feed )) {
            ApiCallback<Boolean> callback = new ApiCallback<Boolean>() {
                @Override
                public void onCompleted( Boolean result ) {
                    Log.i( "chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result );
                    // The menu opens only on a true result. On error it is only logged and the
                    // menu stays closed.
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


}
