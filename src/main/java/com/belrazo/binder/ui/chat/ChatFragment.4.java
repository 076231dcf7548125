package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.core.data.ChatLoader;
import com.belrazo.binder.core.event.BinderActionEvent;
import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.emoji.EmojiAdapter;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.flow.FlowHost;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.util.PrefHelper;
import com.belrazo.binder.ui.util.UiHelper;
import com.belrazo.binder.ui.util.UiText;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Chat screen fragment. The presenter is created in setBinder, so every presenter call below
 * null-checks it first. Until a BinderActionEvent arrives, input actions are ignored.
 */
public class ChatFragment extends BaseFragment<ChatPresenter> implements ChatView, View.OnClickListener,
		View.OnFocusChangeListener, ChatAdapterBase.AdapterListener, View.OnTouchListener,
		FlowHost.FlowListener, EmojiPanel.EmojiListener, EmojiAdapter.EmojiClickListener, ChatLoadingHelper.LoadingListener,
        ChatHeaderListener.DialogListener {

	private SwipeRefreshLayout refreshLayout;
	private EmojiconAutoMentionedTextView inputEditText;
	private Button emojiButton;
	private BrandingImageButton emojiButton2;
	private RelativeLayout sendLayout;
	private LinearLayout inputContainer;

	private TextView titleText;
	private TextView subtitleText;
	private RelativeLayout containerLayout;
	private FlexibleRichTextView richTextView;
	private View placeholderView;
	private MaterialCardView cardView;

	private View inputTextLayout;
	private ImageButton recordButton;
	private CheckableImageButton attachButton;

	private View editChatLayout;
	private View footerView;
	private BrandingImageButton brandingButton;

	ListView listView;
	ChatBinding adapter;
	private ChatLoader chatLoader;
	private float downY;
	private int chatOption = 2;

	private long lastTypingTime = 0;
	private Attachment currentFile = null;
	private Feed editingMessage = null;
	private float downX;
	private float recordStartY = 0f;
	private boolean isPendingSend = false;
	private boolean isRecordingVoice = false;

	private FlexibleRichTextView pendingInvitesText;
	private View contentView;
	private LinearLayout attachLayout;
	private View placeholderView2;

	private Feed feedEntity = null;
	private ChatConfig chatConfig;
	private ChatClientPendingViewModel pendingViewModel;
	private boolean pendingScrollToBottom = false;
	private LinearLayout toolbarLayout;
	private AlphaAnimation fadeAnimation;
	private ChatControllerImpl chatController;
	private boolean isComposing;


	private enum PageMode {
		NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
	}

	@Subscribe
	public void processEvents(BinderActionEvent actionEvent) {
		Binder3 binder = actionEvent.getBinder();
		this.setBinder(binder);
	}

	@Override
	public void onCopyFailed() {
		ActivityNav.showToast(AppResources.getAppContext(), R.string.Failed_to_copy);
	}

	@Override
	public void setListItems(List<Feed> itemList) {
		// Stops the pull-to-refresh spinner on every delivery, including when no adapter exists
		// yet.
		refreshLayout.setRefreshing(false);
		if(adapter != null) {
			Binder3 binder = getBinder();
			// With no bound binder the items are not replaced, but the adapter is still told to
			// redraw.
			if (binder != null) {
				adapter.setItems(itemList, binder.getChatInfo());
			}
			adapter.notifyDataSetChanged();
		}

		// The unread indicator is refreshed one second later, giving the list time to lay out the
		// new rows.
		listView.postDelayed(new Runnable() {
			@Override
            public void run() {
				updateUnreadIndicator2();
			}
		}, 1000);

		// A pending feed to scroll to takes precedence. The scroll-to-bottom flag is then left set
		// for a later delivery.
		if (feedEntity != null) {
			scrollToFeed(feedEntity, false);
		} else if (pendingScrollToBottom) {
			handlePendingFeed();
			pendingScrollToBottom = false;
		}

		openBinderFromArgs();
	}

	private void showShareTips(View target) {
		try {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View contentView = inflater.inflate(R.layout.bubble_share_content, null);
			FteBubble bubble = (FteBubble) contentView.findViewById(R.id.bubble_layout);
			BubblePopupWindow bubbleView = new BubblePopupWindow(contentView, bubble);
			// Crashes while showing the tip are caught and logged rather than breaking the chat.
			// Dismissing it turns the tip off for good.
			bubbleView.a(true);
			bubbleView.b(true);
			bubbleView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
                public void onDismiss() {
					PrefHelper.putValue(AppResources.getAppContext(), "sharing_content_tips", false);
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


    private void scrollToPosition(int position) {
		if (position < 0) return;
		// The scroll waits for the next layout pass, because the position is only valid once the
		// adapter has redrawn. Negative positions are ignored.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToPositionListener(this, position));
		adapter.notifyDataSetChanged();
	}

	// Updates the record button's icon, background and tint for the given state.
	private void updateRecordButton(int state) {
		if (recordButton == null) return;
		switch (state){
			// States 101 and 102 share the plain icon. Its tint follows the enabled state: primary
			// color when enabled, disabled color otherwise.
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
			// State 103 draws a primary-colored circle behind a contrast-tinted icon. State 104
			// shows the stop icon with no background or tint. Other values change nothing.
			case 103:
				recordButton.setImageResource(R.drawable.chat_action_record);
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

	private void switchInputMode(boolean isEdit) {
        Log.d("chat_fragment", "onTextOrVoiceButtonClicked isClicked = " + isEdit);
        if (recordButton == null) return;
        if (!isEdit) {
            isRecordingVoice = false;
            if (isDefaultInputStyle()) {
                inputContainer.setVisibility(View.VISIBLE);
                timerHandler.removeMessages(3);
                updateRecordButton(101);
            } else {
                inputTextLayout.setVisibility(View.VISIBLE);
                emojiButton.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // Voice recording is refused while a meeting is using audio. The pending-send flag is
            // cleared so no delayed send is armed.
            if (MeetManager.isMeetActive() && MeetManager.getInstance().isAudioInUse()) {
                MXAlertDialog.show(AppResources.getAppContext(), AppResources.getString(R.string.Concurrent_Audio_Device), null);
                isPendingSend = false;
                return;
            }
            isRecordingVoice = true;
            if (isDefaultInputStyle()) {
                inputContainer.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                // In the default style, a pending send arms message 3 to fire after 3000 ms.
                // Leaving voice mode removes that message again.
                if (isPendingSend) {
                    timerHandler.sendEmptyMessageDelayed(3, 3000);
                }
            } else {
                inputTextLayout.setVisibility(View.INVISIBLE);
                emojiButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.keyboard_emoji);
            }
            if (titleText != null) {
                if (isPendingSend) {
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
            // An open attach panel is closed by simulating a click, so its checked state and
            // layout stay in step.
            if (attachLayout != null && attachButton != null && attachButton.isChecked()) {
                attachButton.performClick();
            }
        }
    }

    private void sendMessage(boolean isEdit) {
        if (inputEditText == null) {
            return;
        }
        String body = inputEditText.getText().toString();
        // Whitespace-only input is dropped without clearing the box or resetting the chat option.
        if (TextUtils.isEmpty(body.trim())) {
            return;
        }

        // The filter runs before mentions are parsed, so mentions come from the filtered text.
        if (chatController != null && chatController.getChatMessageFilter() != null) {
            body = chatController.getChatMessageFilter().filter(body);
        }

        if(presenter != null) {
            if (isEdit) {
                // The reply kind follows the feed type of the message being answered: 260 sends a
                // comment, 605 sends a to-do comment, and any other type sends a plain reply.
                // editingMessage must be non-null here.
                int type = editingMessage.getFeedType();
                if(type == 260) {
                    presenter.sendComment(editingMessage, body, UiText.parseMentions(body, chatLoader.getMembers()));
                } else if(type == 605){
                    presenter.sendTodoComment(editingMessage, body, UiText.parseMentions(body, chatLoader.getMembers()));
                } else {
                    presenter.sendReply(editingMessage, body, UiText.parseMentions(body, chatLoader.getMembers()));
                }
            } else {
                // chatOption 0 sends plain text, while 1 and 2 send a message with no attachment.
                // The option is always reset to 2 after sending.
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
		if (inputEditText != null) {
			inputEditText.setText("");
		}

		chatOption = 2;
		applyInputMode();
        lastTypingTime = 0;

		// Posted so the jump to the last row happens after the cleared input has been laid out.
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
     * Entering edit mode first leaves voice mode, then hides the send, record and emoji controls.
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
			// When editing ends, a 44 dp margin is restored for the button column. It goes on the
			// right in the default style and on the left otherwise.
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

	private void setMentionVisible(boolean mentionVisible) {
		if (titleText != null) {
			titleText.setVisibility(mentionVisible ? View.GONE : View.VISIBLE);
		}
		if (containerLayout != null) {
			containerLayout.setVisibility(mentionVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Only feeds of type 200 with at least one media attachment, or type 260 audio posts longer
	 * than zero, count as openable.
	 */
	private boolean hasContent(Feed feed) {
		if (feed == null) {
			return false;
		}
		int feedType = feed.getFeedType();
		if (feedType == 200) {
			List<Attachment> list = feed.getFiles();
			if (list != null) {
				for (Attachment file : list) {
					if (file != null && file.isMedia()) {
						return true;
					}
				}
			}
		} else if (feedType == 260) {
			Post comment = feed.getPost();
			// Assumes every type 260 feed carries a post.
			return comment.isAudio() && comment.getAudioLength() > 0;
		}
		return false;
	}

	private void openFile(Feed feed2) {
		if (feed2 == null || !hasContent(feed2)) {
			return;
		}
		Attachment file = null;
		int fileType = feed2.getFeedType();
		if (fileType == 200) {
			file = findAttachment(feed2);
		}
		// A local path is used only if the file exists; otherwise uri stays null while filePath is
		// non-empty. An empty local path falls back to the remote URL. File types 30 and 70 are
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
				}
			}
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
						ActivityNav.playFile(AppResources.getAppContext(), uri);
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
			// A leading space is added only when the cursor is past the start, so a mention at
			// position 0 begins with '@'.
			String text = selStart > 0 ? String.format(" %s ", uname) : String.format("%s ", uname);
			body.insert(selStart, text);
			if (!TextUtils.isEmpty(body)) {
				Selection.setSelection(body, body.length());
			}

            // Focus and the keyboard are delayed 200 ms so they take effect after the text change
            // is applied.
            this.inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
					inputEditText.requestFocus();
					ActivityNav.toggleSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200L);
		}
	}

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
		// Soft input mode 4 shows the keyboard when the dialog opens.
		dialog.getWindow().setSoftInputMode(4);
		dialog.show();
		final Button doneButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Done stays disabled until the text contains a non-whitespace character. The click
		// handler checks this again, because the button state can lag behind the text.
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
	 * Detaches and cleans up any previous presenter before making a new one, so only one presenter
	 * ever holds this view. setView runs last, after the controller, config and pending view model
	 * are in place.
	 */
	private void setBinder(Binder3 binder) {
		if (presenter != null) {
			presenter.detach();
			presenter.cleanup();
			presenter = null;
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Rewrites the fragment arguments so that a recreated fragment restores the newly
			// bound binder, not the one it was first opened with.
			bundle.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.from(binder)));
		}
		presenter = new ChatPresenterImpl();
		presenter.bindBinder(binder);
		presenter.setAutoRefresh(true);

		ActionListenerManager manager = ActionListenerManager.getInstance();
		// The controller is looked up by binder id and may be absent. In that case chatConfig
		// keeps its previous value, and message filtering in sendMessage is skipped.
		chatController = (ChatControllerImpl) manager.getObject(binder.getBinderId(), "ChatController");
		if (chatController != null) {
			chatConfig = chatController.getChatConfig();
		}
		ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.from(binder.getBinderObject()));
		// The view model is scoped to the activity, so it outlives this fragment. Once an instance
		// exists, the factory is not used again, even for a different binder.
		pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
		pendingViewModel.load();
		presenter.setView(this);
	}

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
		// The delete handler receives the object and item ids through the dialog extras. Both
		// delete dialogs share the same tag, so the handler cannot tell them apart by tag.
		bundle.putString("objectId", feed.getObjectId());
		bundle.putString("itemId", feed.getId());
		builder.setExtras(bundle);
		super.showDialog(builder.create(), "delete_chat_message_dlg");
	}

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
		builder.setExtras(bundle);
		super.showDialog(builder.create(), "delete_chat_message_dlg");
	}

	private void showDeleteConversationDialog(Feed msg) {
		CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
		builder.setTitle(getResources().getString(R.string.Delete_Conversation));
		builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
		builder.setPositiveButton(R.string.Delete, this);
		builder.setCancelButton(R.string.Cancel);
		Bundle bundle = new Bundle();
		BinderFeedVO feedVO = new BinderFeedVO();
		feedVO.setFeed(msg);
		// Unlike the other delete dialogs, this one passes the whole feed in a parcel and has no
		// null guard.
		bundle.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
		builder.setExtras(bundle);
		super.showDialog(builder.create(), "tag_delete_position_comment");
	}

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
		builder.setExtras(bundle);
		super.showDialog(builder.create(), "delete_sign_file_dlg");
	}

	private void toggleFavorite(Feed msg) {
		if (presenter != null) {
			// msg must be non-null. The favorite flag is inverted from its current state.
			boolean favorite = msg.isFavorite();
			presenter.setFavorite(msg, !favorite);
		}
	}

	@Override
	public void onBinderEmail(String email) {
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        ActivityNav.startFragment(getActivity(), ChatNavigator.getActivityClass(8), BinderEmailFragment.class.getName(), args);
	}

}
