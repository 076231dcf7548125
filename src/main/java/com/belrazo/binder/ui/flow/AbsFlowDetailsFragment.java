/*
 * Shows the details of one flow as an abstract MVP fragment. The screen has a header at list
 * position 0, a RecyclerView of feed items below it, an input panel for text, voice and
 * attachments, an inline box for editing an existing post, and an action-bar menu with bookmark
 * and to-do controls. User actions are forwarded to the presenter of type T, and the presenter
 * reports back through the FlowDetailsView callbacks such as setFlow, setListData and
 * onFeedsAdded, which update the adapter and the header. onCreate reads the arguments and builds
 * the presenter, initViews builds the views and attaches the fragment to the presenter,
 * onDestroyView detaches it and onDestroy releases the helpers. The fields editTarget and
 * editingFeed are shared by the context menu, the edit box and the delete dialogs, so those paths
 * set and clear them in a fixed order.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.core.mvp.ActionBarConfig;
import com.belrazo.binder.core.mvp.ActionBarProvider;
import com.belrazo.binder.core.mvp.CommonDialogs;
import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ReferenceFolder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.app.BroadcastActions;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.flow.common.BaseObjectDetailFragment;
import com.belrazo.binder.ui.flow.todo.DueDatePickerFragment;
import com.belrazo.binder.ui.todo.detail.assignee.AssigneeSelectFragment;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.CommentHelper;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.util.UiText;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * T is the presenter driving this view. K is the concrete type of flowObject, filled by an
 * unchecked cast of the flow's object in setFlow. V is the header placed at position 0 of the feed
 * adapter. The class also listens to the input panel, the attachment picker, dialogs, adapter item
 * actions, header callbacks, date-picker custom buttons and the media host, so most of its public
 * methods are callbacks from those parts.
 */
public abstract class AbsFlowDetailsFragment<T extends BinderFlowPresenter, K extends BaseEntity, V extends FlowDetailsHeader>
        extends MvpFragment<T>
        implements FlowDetailsView, FlowInputPanel.Listener, View.OnClickListener, ActionBarProvider,
        AttachmentPicker.Callback, CommonDialogs.Listener, FlowFeedAdapter.OnItemActionListener,
        FlowDetailsHeader.Callback, DueDatePickerFragment.OnCustomButtonClickListener, FlowHost.FlowListener,
        AttachmentPicker.ImportListener {
    /**
     * Log tag, also used as the fragment tag when this class name is needed.
     */
    public static final String TAG = AbsFlowDetailsFragment.class.getSimpleName();

    /**
     * Stored each time the action-bar config is applied. updateBackButton dereferences it, so that
     * method is only called from inside configure.
     */
    protected ActionBarView actionBarView;
    protected LinearLayout inputBox;

    protected EmojiconAutoMentionedTextView messageInput;
    protected LinearLayout editMessageBox;
    protected TextView saveButton;

    /**
     * Filled by setMembers and setChatUsers. getMentions and the send paths match text against its
     * current items, so until one of those calls arrives they match against the empty list created
     * in onCreate.
     */
    private MentionAdapter<BaseUser> mentionAdapter;

    /**
     * The feed list. Its adapter holds the header at position 0, followed by one row per FeedVO.
     */
    public ContextMenuRecyclerView recyclerView;
    protected FlowFeedAdapter feedAdapter;
    /**
     * The header built by createDetailsView. Both touch listeners in the action bar and
     * onTodoToggled dereference it, so it must exist before the action bar is configured.
     */
    protected V detailsView;

    /**
     * The FlowInputPanel created in initViews. hidePanels, setInputHidden, showKeyboard and the
     * mention adapter all go through it.
     */
    protected FlowInputPanel fileSelector;
    /**
     * Created in onCreate only when a flow arrived in the arguments, so it stays null for a launch
     * without a flow. Every use checks for null, and onDestroy releases and clears it.
     */
    protected AttachmentPicker securityHelper;
    /**
     * Created lazily by playAudio. onPause and onDestroy release it and set it back to null, so
     * playback never outlives a pause and the next play builds a new instance.
     */
    private FlowHost mediaHelper;

    protected boolean isRecording;
    /**
     * Non-null while this fragment's importing dialog is shown. The callback's own onDismiss
     * resets the field, which is how hideImportingDialog knows there is nothing left to dismiss.
     */
    private MXAlertDialog.Callback importDialogCallback = null;

    /**
     * Rebuilt in setFlow with only the flow's binder id as object id. verify2FA,
     * onOpenBinderClicked and the 1012 menu path dereference it, so they need setFlow to have run
     * with a non-null flow.
     */
    protected Binder2 binder;
    /**
     * Taken from the first non-null flow passed to setFlow and not replaced by later flows.
     */
    protected K flowObject;
    protected BinderFlow binderFlow;
    protected boolean isHalfScreen = false;

    /**
     * Set to 1 when a post edit starts from the context menu. editingFeed is the feed being edited
     * and decides which presenter call sendEditedMessage uses.
     */
    public int editMode = 1;
    public Feed editingFeed = null;
    /**
     * The post taken from the long-pressed feed. It is set on every context-menu selection and
     * cleared by hideEditMessageBox, copy, delete and updateEditedMessage. deleteChatReply only
     * acts while it is non-null.
     */
    protected Post editTarget;

    /**
     * Set by onSendText and createAudioFile, then consumed and reset by the next onFeedsAdded.
     * This gives one scroll to the bottom per outgoing item.
     */
    protected boolean pendingScrollToBottom = false;
    /**
     * Bound to the thread that constructs the fragment. setFlow uses it to delay opening the
     * keyboard.
     */
    protected Handler handler = new Handler();

    /**
     * Inflated on the first action-bar configure only. Later configures see it non-null and just
     * show the right button again.
     */
    private View actionMenuView;
    protected TextView todoTextView;
    protected BrandingSwitch todoSwitch;
    protected ImageView moreButton;
    protected BrandingStateImageView bookmarkView;

    /**
     * True from the first onScrolled callback until the list reports SCROLL_STATE_IDLE.
     */
    private boolean isScrolling;

    /**
     * Looked up in onCreate from ActionListenerManager under the flow's binder id. chatConfig
     * comes from it and feeds the edit and delete permission checks in the context menu. It stays
     * null when no controller is registered.
     */
    protected ChatControllerImpl chatController;
    protected ChatConfig chatConfig;

    /**
     * A retained instance keeps the presenter, the flow and the helpers across configuration
     * changes. For a retained fragment the framework skips onCreate and onDestroy on recreation,
     * so the setup done there runs once per instance.
     */
    public AbsFlowDetailsFragment() {
        setRetainInstance(true);
    }

    /**
     * Called once from onCreate. The result is stored in mPresenter and initialised with the flow
     * from the arguments.
     */
    protected abstract T createPresenter();

    /**
     * Called from initViews before the adapter is attached, so the header exists when the list
     * first binds.
     */
    protected abstract V createDetailsView();

    /**
     * Receives long-presses on list position 0, which is the header rather than a feed.
     */
    protected abstract void onCreateHeaderContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo extra);

    /**
     * Gates the attachment picker behind an optional second-factor check. The chat controller
     * registered under "ChatController" for the binder's object id is asked for a 2FA listener.
     * With a listener, the picker opens only when the callback reports true, and errors are only
     * logged. Without one, the picker opens directly. binder must have been set by setFlow.
     */
    private void verify2FA(View view) {
        ChatControllerImpl object = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(),
                "ChatController");
        if (object != null && object.get2FAActionListener() != null) {
            object.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        if (securityHelper != null) {
                            securityHelper.show(getChildFragmentManager(), binder.getObjectId());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (securityHelper != null) {
                securityHelper.show(getChildFragmentManager(), binder.getObjectId());
            }
        }
    }

    /**
     * A missing key yields true, and a present key yields its stored value. The arguments bundle
     * must be set.
     */
    protected boolean shouldShowBaseInfo() {
        if (super.getArguments().containsKey("arg_flow_show_base_info")) {
            return super.getArguments().getBoolean("arg_flow_show_base_info", true);
        }
        return true;
    }

    /**
     * Same pattern with false as the fallback. initViews passes the result to the header.
     */
    protected boolean shouldShowBinderName() {
        if (super.getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        }
        return false;
    }

    /**
     * Returns false without the key and the stored boolean with it. setFlow checks this before
     * opening the keyboard after one second.
     */
    protected boolean shouldShowKeyboard() {
        if (super.getArguments().containsKey("arg_flow_detail_show_keyboard")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_keyboard");
        }
        return false;
    }

    /**
     * Hooks with defaults for subclasses: the action menu is shown, the input stays visible and
     * the file selector is shown.
     */
    protected boolean shouldShowActionMenu() {
        return true;
    }

    protected boolean shouldHideInput() {
        return false;
    }

    protected boolean showFileSelector() {
        return true;
    }

    /**
     * The returned config runs when the host applies the action bar. It keeps the view, sets the
     * back button and clears the title. It inflates the custom right-hand menu on the first run
     * only; later runs reuse that view and only show the right button. Subclasses react through
     * onActionBarConfigured.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean fullWindow) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                AbsFlowDetailsFragment.this.actionBarView = actionBarView;
                updateBackButton();
                actionBarView.setTitle("");
                if (shouldShowActionMenu()) {
                    if (actionMenuView == null) {
                        actionMenuView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.mx_flow_action_menu, null);
                        initActionMenu(actionMenuView);
                        actionBarView.setRightCustomizeLayout(actionMenuView);
                    } else {
                        actionBarView.showRightButton(true);
                    }
                } else {
                    actionBarView.hideRightButton();
                }
                onActionBarConfigured();
                // A touch arrives before the click on the left text button, which closes the
                // screen in onClick. Clearing the header's saveOnFocusLost flag here therefore
                // happens before the close. Returning false lets the click go on.
                actionBarView.findViewById(R.id.btn_left_text).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        detailsView.saveOnFocusLost = false;
                        return false;
                    }
                });
            }
        };
    }

    protected void onActionBarConfigured() {
    }

    /**
     * Wires the bookmark and more buttons to onClick. The more icon is tinted with the theme's
     * action-bar text color when one is customised, otherwise with the branding color. The to-do
     * switch is optional in the layout; when present, its label color follows the checked state.
     * The final refreshActionMenu applies the bookmark state and hides the more button and the
     * to-do views, which subclasses may override.
     */
    protected void initActionMenu(View view) {
        (bookmarkView = (BrandingStateImageView) view.findViewById(R.id.iv_flow_book_mark)).setOnClickListener(this);
        (moreButton = (ImageView) view.findViewById(R.id.btn_more)).setOnClickListener(this);
        if (ThemeManager.getInstance().hasCustomActionBarColor()) {
            moreButton.setColorFilter(ThemeManager.getInstance().getActionBarTextColor());
        } else {
            moreButton.setColorFilter(ThemeManager.getInstance().getBrandingColor());
        }
        todoTextView = (TextView) view.findViewById(R.id.tv_todo);
        BrandingSwitch brandingSwitch = (BrandingSwitch) view.findViewById(R.id.btn_switch);
        todoSwitch = brandingSwitch;
        if (brandingSwitch != null) {
            if (todoTextView != null) {
                todoTextView.setTextColor(AppResources.getColor(brandingSwitch.isChecked()
                        ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            // Each toggle reaches onTodoToggled first and then recolors the label. For example,
            // checking the switch applies flow_todo_title_enable.
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    onTodoToggled(isChecked);
                    if (todoTextView != null) {
                        todoTextView.setTextColor(AppResources.getColor(isChecked
                                ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
            // Like the back button, this clears saveOnFocusLost before the switch changes state.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detailsView.saveOnFocusLost = false;
                    return false;
                }
            });
        }
        refreshActionMenu();
    }

    /**
     * Builds the screen in a fixed order: the list with a linear layout manager, the header from
     * createDetailsView on a new adapter, the scroll and layout listeners, the input panel, and
     * the edit box. The fragment is attached to the presenter last, once all views exist.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The inflated root is also handed to the input panel below, which finds its own views
        // inside it.
        View view = this.mInflater.inflate(R.layout.fragment_abs_flow_details, null, false);
        this.setContentView(view);
        recyclerView = (ContextMenuRecyclerView) this.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        feedAdapter = new FlowFeedAdapter(this);

        this.detailsView = createDetailsView();
        this.detailsView.setShowBinderName(shouldShowBinderName());

        feedAdapter.setHeader(detailsView);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag dismisses an open attachment picker.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (securityHelper != null) {
                        securityHelper.dismiss();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = true;
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // the list got shorter (e.g. keyboard shown): keep the last item visible
                if (bottom < oldBottom) {
                    // The 100 ms delay lets the new layout settle first. lastIndex > 0 skips a
                    // list holding only the header: an item count of 1 gives lastIndex 0 and no
                    // scroll.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int lastIndex = recyclerView.getAdapter().getItemCount() - 1;
                            if (lastIndex > 0) {
                                recyclerView.smoothScrollToPosition(lastIndex);
                            }

                        }
                    }, 100);
                }
            }
        });

        recyclerView.setOnCreateContextMenuListener(contextMenuListener);

        // The panel's initial state comes from the two hooks, and its callbacks come back to this
        // fragment through FlowInputPanel.Listener.
        FlowInputPanel panel = FlowInputPanel.newInstance();
        panel.attach(getActivity(), view);
        panel.setInputHidden(shouldHideInput());
        panel.setFileSelectorVisible(showFileSelector());
        panel.setListener(this);
        fileSelector = panel;

        inputBox = (LinearLayout) this.findViewById(R.id.layout_input_box);
        // Without a flow the input box starts hidden. Later, updateInputBoxVisibility bases it on
        // isEditable instead.
        inputBox.setVisibility(binderFlow == null ? View.GONE : View.VISIBLE);

        // Date pickers shown through the activity's framework FragmentManager can outlive a
        // recreation. They are found by the same tags used when showing them and get this fragment
        // back as their custom-button listener, so their clear buttons keep reaching
        // onCustomButtonClick.
        if (getActivity() != null) {
            FragmentManager supportFragmentManager = getActivity().getFragmentManager();
            if (supportFragmentManager != null) {
                DueDatePickerFragment dateDlg = (DueDatePickerFragment) supportFragmentManager
                        .findFragmentByTag("FLOW_DUE_DATE_DLG");
                if (dateDlg != null) {
                    dateDlg.setOnCustomButtonClickListener(this);
                }

                DueDatePickerFragment dlg = (DueDatePickerFragment) supportFragmentManager
                        .findFragmentByTag("REMIND_DATE_PICKER");
                if (dlg != null) {
                    dlg.setOnCustomButtonClickListener(this);
                }
            }
        }

        // The inline edit box used for changing an existing post. It stays hidden until
        // resetInputBox shows it.
        editMessageBox = (LinearLayout) this.findViewById(R.id.layout_edit_message_box);
        messageInput = (EmojiconAutoMentionedTextView) this.findViewById(R.id.et_msg_input);
        // While the edit field has focus, the window resizes for the keyboard. Once focus leaves,
        // the window goes back to panning, the same mode set in onActivityCreated.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only for text with content besides surrounding whitespace. For
                // example, "  " disables it and " ok " enables it.
                boolean canSave = !TextUtils.isEmpty(s.toString().trim());
                if (saveButton != null) {
                    saveButton.setEnabled(canSave);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Cancel and save both go through onClick, which closes the box or sends the edit.
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        saveButton = (TextView) this.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        // Attaching only after every view above exists means presenter callbacks always find the
        // adapter, header and input panel in place.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        // Any back-stack change closes the input panel's open panels.
        this.getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (fileSelector != null) {
                    fileSelector.hidePanels();
                }
            }
        });

    }

    /**
     * Pan is the mode whenever no text field has focus. The focus listener in initViews switches
     * to resize while editing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Reads the flow from the Parcels-wrapped BinderFlowVO argument, along with the half-screen
     * flag. Builds an empty mention adapter and the presenter, which is initialised even when the
     * flow is null. The attachment picker and the chat controller lookup need a binder id, so they
     * exist only with a flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (super.getArguments().containsKey("BinderFlowVO")) {
            binderFlow = ((BinderFlowVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO")))
                    .getFlow();
        }
        // isHalfScreen later hides the bookmark icon in setBookmarkActivated.
        isHalfScreen = getArguments().getBoolean("arg_flow_show_is_half", false);

        mentionAdapter = new MentionAdapter<>(getActivity(), new ArrayList<>());
        mPresenter = createPresenter();
        mPresenter.init(binderFlow);
        if (binderFlow != null) {
            // The fragment is passed as host, callback and import listener, so picker results come
            // back through the create and upload methods below.
            securityHelper = new AttachmentPicker(this, mPermissionHelper, this, this);
            securityHelper.setBinderId(binderFlow.getBinderId());
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderFlow.getBinderId(),
                    "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
    }

    /**
     * Cleans up the presenter, releases the attachment picker and the media host, and drops the
     * edit state. With a retained instance this runs only when the fragment is finally destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (securityHelper != null) {
            securityHelper.release();
            securityHelper = null;
        }
        if (mediaHelper != null) {
            mediaHelper.release();
            mediaHelper = null;
        }
        editTarget = null;
        editingFeed = null;
    }

    /**
     * The presenter is detached before super tears down the views.
     */
    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * Lets notifications through again while paused, stops and releases any playback, and closes
     * the input panels.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mPresenter != null) {
            mPresenter.setNotificationSuppressed(false);
        }
        if (mediaHelper != null) {
            stopMediaPlayer();
            mediaHelper.release();
            mediaHelper = null;
        }

        if (fileSelector != null) {
            fileSelector.hidePanels();
        }

    }

    /**
     * Notifications are suppressed while the screen is in the foreground; onPause turns this off
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mPresenter != null) {
            mPresenter.setNotificationSuppressed(true);
        }
    }

    /**
     * The attachment-picker callbacks below forward straight to the presenter, and each does
     * nothing when no presenter exists.
     */
    @Override
    public void createImageFiles(List<CreateFileInfo.ImageCreateInfo> files) {
        Log.i(TAG, "createImageFiles");
        if (mPresenter != null) {
            mPresenter.createImagesWithGroup(files);
        }
    }

    /**
     * The name is the localized Whiteboard label, an underscore and a timestamp, as in
     * "<label>_<timestamp>". The canvas takes the screen's width and height as size[0] and
     * size[1].
     */
    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (mPresenter != null) {
            String name = AppResources.getString(R.string.Whiteboard) + "_"
                    + DateTimeUtil.getTimestamp(this.getActivity());
            int[] size = ImageUtils.getScreenSize(getActivity().getApplication());
            mPresenter.createWhiteboardFile(size[0], size[1], name);
        }
    }

    @Override
    public void createVideoFile(CreateFileInfo.VideoCreateInfo videoInfo) {
        Log.i(TAG, "createVideoFile");
        if (mPresenter != null) {
            mPresenter.createVideo(videoInfo);
        }
    }

    @Override
    public void createGeoLocation(CreateFileInfo.ImageCreateInfo info, String fileName) {
        Log.i(TAG, "createGeoLocation");
        if (mPresenter != null) {
            mPresenter.createLocationFile(info, fileName);
        }
    }

    @Override
    public void onCreateAudioFeed(String audioPath) {
        Log.i(TAG, "onCreateAudioFeed: path={}", audioPath);
        if (mPresenter != null) {
            mPresenter.createAudioFeed(audioPath);
        }
    }

    @Override
    public void copyBinderFiles(String objectId, List<BinderFile> files) {
        Log.i(TAG, "onCopyBinderFiles");
        if (mPresenter != null) {
            mPresenter.copyFiles(objectId, files);
        }
    }

    /**
     * The scroll flag is set before uploading, so onFeedsAdded brings the resulting feed into
     * view. The display name is the localized Audio string.
     */
    @Override
    public void createAudioFile(String fileName, long byteSize) {
        pendingScrollToBottom = true;
        if (mPresenter != null) {
            mPresenter.uploadAudio(fileName, byteSize, getActivity().getString(R.string.Audio));
        }
    }

    /**
     * The presenter takes the address first and the label second, with 0, 0 and null for the
     * remaining arguments.
     */
    @Override
    public void createWebNote(String linkLabel, String linkAddr) {
        Log.i(TAG, "createWebNote");
        if (mPresenter != null) {
            mPresenter.createWebFile(linkAddr, linkLabel, 0, 0, null);
        }
    }

    @Override
    public void createUrlFile(String name, String url) {
        Log.i(TAG, "createUrlFile");
        if (mPresenter != null) {
            mPresenter.createUrlFile(url, name);
        }
    }

    @Override
    public void uploadFile(BinderEntity target, List<String> files, boolean isWebNote) {
        Log.i(TAG, "uploadFile");
        if (mPresenter != null) {
            mPresenter.uploadFiles(target, files, isWebNote);
        }
    }

    /**
     * Delegates to the three-argument form with isWebNote set to false.
     */
    @Override
    public void uploadFile(BinderEntity targetFolder, List<String> webNotes) {
        uploadFile(targetFolder, webNotes, false);
    }

    @Override
    public void createRemoteDesktopFile(Agent account, Folder folder) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (mPresenter != null) {
            mPresenter.importDesktopFiles(account, folder);
        }
    }

    /**
     * Null or empty URLs are ignored. Otherwise the string is parsed with java.net.URL before
     * navigation.
     */
    @Override
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            URL uri = null;
            try {
                uri = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ActivityNav.openUrl(getActivity(), uri);
        }
    }

    /**
     * Sends a local ACTION_OPEN_BINDER broadcast carrying the user binder. When the flow has a
     * feed, its id and binder id go along as a BinderFeedVO. arg_open_todo_detail is always false
     * here. binder must be set.
     */
    @Override
    public void onOpenBinderClicked(View anchor) {

        Intent intent = new Intent(BroadcastActions.ACTION_OPEN_BINDER);
        ChatItemVo userBinderVO = ChatItemVo.fromBinder(this.binder.getUserBinder());
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));

        if (getFlowFeed() != null) {
            BinderFeedVO binderFeedVO = new BinderFeedVO();
            binderFeedVO.setFeedId(getFlowFeed().getId());
            binderFeedVO.setBinderId(getFlowFeed().getBinderId());
            intent.putExtra("BinderFeedVO", Parcels.wrap(binderFeedVO));
        }
        intent.putExtra("arg_open_todo_detail", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts a request with
     * code 20190 and returns false, so recording does not begin now.
     */
    @Override
    public boolean checkRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        if (PermissionHelper.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            return true;
        } else {
            mPermissionHelper.requestPermission(activity, 20190, null);
            return false;
        }
    }

    /**
     * isRecording keeps the screen-on flag in place in onFeedClicked. Starting a recording also
     * broadcasts the start and stops any audio that is playing.
     */
    @Override
    public void onRecordStarted() {
        isRecording = true;
        sendVoiceRecordBroadcast(true);
        stopMediaPlayer();
    }

    @Override
    public void onRecordCanceled() {
        sendVoiceRecordBroadcast(false);
    }

    @Override
    public void onRecordStopped() {
        isRecording = false;
        sendVoiceRecordBroadcast(false);
    }

    /**
     * Sends a local ACTION_VOICE_MESSAGE_RECORD broadcast whose key_voice_message_record extra is
     * true for start and false for stop or cancel.
     */
    private void sendVoiceRecordBroadcast(boolean start) {
        Intent intent = new Intent(BroadcastActions.ACTION_VOICE_MESSAGE_RECORD);

        intent.putExtra("key_voice_message_record", start);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Request code 100 ties this picker to the onActivityResult branch that calls assignTo.
     */
    @Override
    public void onAssignClicked() {
        Bundle args = new Bundle();
        args.putString("binder_id", getBinderId());
        ActivityNav.navigateFromFragment(getActivity(), this, 100, ChatNavigator.getPickerActivity(8),
                AssigneeSelectFragment.class.getName(), args, null);
    }

    /**
     * Two-step reminder picker: a date picker, then a time picker filling the same Calendar, then
     * setRemindMe with the combined time. An existing reminder preselects its date and shows the
     * custom button. That button clears the reminder through onCustomButtonClick under the tag
     * REMIND_DATE_PICKER.
     */
    @Override
    public void onRemindMeClicked() {
        final DueDatePickerFragment dueDateFragment = new DueDatePickerFragment();

        final Calendar calendar = Calendar.getInstance();
        long remindTime = getRemindTime();
        if (remindTime > 0) {
            calendar.setTimeInMillis(remindTime);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            dueDateFragment.setArguments(args);
        }

        dueDateFragment.setOnCustomButtonClickListener(this);
        dueDateFragment
                .initialize(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Only the date fields change here. The time picker sets hour and minute,
                        // while seconds and milliseconds keep the Calendar's values, for example
                        // the current second when no reminder existed.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        TimePickerDialog timePickerDlg = TimePickerDialog
                                .newInstance(new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hourOfDay,
                                                          int minute, int second) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);

                                        if (mPresenter != null) {
                                            mPresenter.setRemindMe(calendar.getTimeInMillis());
                                        }
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                        false);
                        timePickerDlg.setThemeDark(false);

                        // Hours step by 1 and minutes by 5. For today the earliest selectable time
                        // is the current time; for any other day it is 00:00:00.
                        timePickerDlg.setTimeInterval(1, 5);
                        Calendar tempCalendar = Calendar.getInstance();
                        if (DateUtils.isToday(calendar.getTimeInMillis())) {
                            timePickerDlg.setMinTime(tempCalendar.get(Calendar.HOUR_OF_DAY),
                                    tempCalendar.get(Calendar.MINUTE), tempCalendar.get(Calendar.SECOND));
                        } else {
                            timePickerDlg.setMinTime(0, 0, 0);
                        }

                        timePickerDlg.setAccentColor(ThemeManager.getInstance()
                                .getBrandingColor());
                        // The time picker goes through the framework FragmentManager under its own
                        // tag, separate from the date picker's tag.
                        timePickerDlg.show(getActivity().getFragmentManager(), "REMIND_TIME_PICKER_DLG");
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Dates before today cannot be picked.
        Calendar minCalendar = Calendar.getInstance();
        Date now = new Date();
        minCalendar.setTime(now);
        dueDateFragment.setMinDate(minCalendar);

        dueDateFragment.setAccentColor(ThemeManager.getInstance().getBrandingColor());
        dueDateFragment.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    /**
     * Flips the current flag state, so binderFlow must be set. For example, a flagged flow sends
     * flagTodo(false).
     */
    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (mPresenter != null) {
            mPresenter.flagTodo(!isPriority());
        }
    }

    /**
     * Ignored when detached. Otherwise an alert is shown, and closing it closes the screen.
     */
    @Override
    public void onBinderDeleted() {
        if (getActivity() == null) {
            return;
        }
        MXAlertDialog.showAlert(getContext(), null, getString(R.string.Msg_flow_binder_deleted), R.string.OK,
                new MXAlertDialog.AlertListener() {

                    @Override
                    public void onClosed() {
                        onClose();
                    }
                });
    }

    @Override
    public void onShowFlowInfo() {
        showFlowInfo(binderFlow);
    }

    @Override
    public void refreshFeeds() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the input-hidden hook and hides the to-do views again.
     */
    @Override
    public void resetInputPanel() {
        if (fileSelector != null) {
            fileSelector.setInputHidden(shouldHideInput());
        }

        hideTodoViews();
    }

    @Override
    public void refreshList() {
        if (this.feedAdapter != null) {
            this.feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFlowDeleted() {
        onClose();
    }

    /**
     * Opens the base-object detail screen with the flow wrapped for Parcels, with this fragment as
     * target under request code 256.
     */
    @Override
    public void onShowDetails() {
        Fragment todoChatFragment = new BaseObjectDetailFragment();
        todoChatFragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderFlowVO todo = new BinderFlowVO();
        todo.setFlow(binderFlow);
        args.putParcelable("arg_base_object", Parcels.wrap(todo));
        ActivityNav.showFragment(getActivity(), todoChatFragment, args, true, BaseObjectDetailFragment.TAG);
    }

    @Override
    public void onDueDateClicked() {
        showDueDatePicker();
    }

    /**
     * Restricted flows get no picker at all. Otherwise the picker opens through the 2FA gate in
     * verify2FA.
     */
    @Override
    public void onAddAttachmentClicked(View view) {
        if (!mPresenter.isRestricted()) {
            verify2FA(view);
        }
    }

    @Override
    public void dismissAttachmentPicker() {
        if (securityHelper != null) {
            securityHelper.dismiss();
        }
    }

    /**
     * name is the tag of the picker whose custom button was pressed. A value of 0 clears the due
     * date or the reminder, and other tags are ignored.
     */
    @Override
    public void onCustomButtonClick(String name, View anchor) {
        if ("FLOW_DUE_DATE_DLG".equals(name)) {
            if (mPresenter != null) {
                mPresenter.setDueDate(0L);
            }
        } else if ("REMIND_DATE_PICKER".equals(name)) {
            if (mPresenter != null) {
                mPresenter.setRemindMe(0L);
            }
        }
    }

    @Override
    public void onOperationNotSupported() {
        Log.w(TAG, "The operation not supported!");
    }

    /**
     * Reuses a pending callback if one exists; otherwise it creates one whose dismissal clears the
     * field.
     */
    @Override
    public void showImportingDialog() {
        if (importDialogCallback == null) {
            importDialogCallback = new MXAlertDialog.Callback() {
                @Override
                public void onDismiss() {
                    importDialogCallback = null;
                }
            };
        }
        MXAlertDialog.show(getActivity(), getString(
                R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                importDialogCallback);

    }

    /**
     * Once the dialog has been dismissed the field is null and this does nothing.
     */
    @Override
    public void hideImportingDialog() {
        if (importDialogCallback != null) {
            MXAlertDialog.dismiss(importDialogCallback);
        }
    }

    /**
     * Non-empty batches are added to the adapter. An empty or null batch still runs a pending
     * scroll. The flag is reset at once, so later batches do not scroll.
     */
    @Override
    public void onFeedsAdded(List<Feed> items) {
        if (feedAdapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            feedAdapter.addFeeds(items);
        }

        if (pendingScrollToBottom) {
            // The scroll waits 600 ms after the adapter update before moving to the end of the
            // list.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(feedAdapter.getItemCount());
                }
            }, 600);
            pendingScrollToBottom = false;
        }
    }

    @Override
    public void onFeedItemClicked(FeedVO item) {
        onFeedClicked(item);
    }

    /**
     * Opens a whiteboard only for a file whose first page has page type 0, using a minimal Binder2
     * that carries only the flow's binder id. Other files are left alone.
     */
    @Override
    public void onFileCreated(BinderFile file) {
        if (binderFlow != null && file != null && file.getFirstPage() != null && file.getFirstPage().getPageType() == 0) {
            Binder2 binder2 = new Binder2();
            binder2.setObjectId(binderFlow.getBinderId());
            ChatNavigator.openWhiteboard(getActivity(), binder2, file);
        }
    }

    /**
     * The first back press closes an open attachment picker; otherwise the screen closes.
     * Returning true in both cases keeps the host from handling the press.
     */
    @Override
    public boolean handleBackPressed() {
        if (securityHelper != null && securityHelper.isShowing()) {
            securityHelper.dismiss();
            return true;
        }
        onClose();
        return true;
    }

    @Override
    public void onCompleteTodo(boolean isCompleted) {
        Log.i(TAG, "onCompleteTodo");
        if (mPresenter != null) {
            mPresenter.completeTodo(isCompleted);
        }
    }

    /**
     * The to-do name is scanned for mentions before it goes to the presenter.
     */
    @Override
    public void createTodo(String name) {
        if (mPresenter != null) {
            mPresenter.createTodoWithFiles(name, getMentions(name));
        }
    }

    /**
     * Finds mentions in the text by matching it against the users currently held by the mention
     * adapter.
     */
    public List<String> getMentions(String name) {
        return UiText.parseMentions(name, mentionAdapter.getItems());
    }

    /**
     * A deleted feed that is playing is stopped before its row is removed.
     */
    @Override
    public void onFeedsDeleted(List<Feed> removedItems) {
        if (feedAdapter == null) {
            return;
        }
        if (removedItems != null && !removedItems.isEmpty()) {
            for (Feed it : removedItems) {
                if (mediaHelper != null && mediaHelper.isPlaying(it)) {
                    stopMediaPlayer();
                }
                feedAdapter.removeFeed(it);
            }
        }
    }

    /**
     * Each updated feed replaces its row in turn. Null or empty lists do nothing.
     */
    @Override
    public void onFeedsUpdated(List<Feed> undeletedList) {
        if (feedAdapter == null) {
            return;
        }
        if (undeletedList != null && !undeletedList.isEmpty()) {
            for (Feed it : undeletedList) {
                feedAdapter.updateFeed(it);
            }
        }
    }

    /**
     * The new title goes to the presenter together with the mentions parsed from it.
     */
    @Override
    public void onUpdateTodoName(String text) {
        Log.i(TAG, "onUpdateTodoName {}", text);
        if (mPresenter != null) {
            mPresenter.updateTodoTitle(text, getMentions(text));
        }
    }

    @Override
    public void onUpdateTodoDescription(String description) {
        Log.i(TAG, "onUpdateTodoDes {}", description);
        if (mPresenter != null) {
            mPresenter.createTodoWithTitle(description);
        }
    }

    /**
     * Text made only of spaces and newlines is not sent; for example, " \n " is dropped. Any other
     * character, a tab included, counts as content. Sending sets the scroll flag so the new
     * message comes into view.
     */
    @Override
    public void onSendText(String msg) {
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.replaceAll(" ", "").replaceAll("\n", ""))) {
            pendingScrollToBottom = true;
            if (mPresenter != null) {
                mPresenter.sendTextMessage(msg,
                        UiText.parseMentions(msg, mentionAdapter.getItems()));
            }
        }
    }

    /**
     * Refreshes the menu and the input box and informs the header. When the flow closes, any edit
     * in progress is dropped.
     */
    @Override
    public void onFlowStateChanged(boolean isOpen) {
        refreshActionMenu();
        updateInputBoxVisibility();
        if (detailsView != null) {
            detailsView.setFlowOpen(isOpen);
        }
        if (!isOpen) {
            hideEditMessageBox();
        }
    }

    /**
     * By default the bookmark icon follows the flow, and the more button and to-do views are
     * hidden. Subclasses override the two hide hooks to show them.
     */
    @Override
    public void refreshActionMenu() {
        setBookmarkActivated(binderFlow != null && binderFlow.isBookmarked());
        hideMoreButton();
        hideTodoViews();
    }

    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (fileSelector != null) {
            fileSelector.onFileSelectorVisibilityChanged(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (fileSelector != null) {
            fileSelector.onFileSelectorVisibilityChanged(false);
        }
    }

    /**
     * A non-null flow replaces binderFlow and rebuilds binder. A null flow keeps those fields but
     * still passes null to the header. Then the header, list and menu refresh, and
     * BinderUtils.isActive on binder drives onFlowStateChanged.
     */
    @Override
    public void setFlow(BinderFlow flow) {
        if (flow != null) {
            this.binderFlow = flow;
            // flowObject is filled only on the first call. A later setFlow with another flow
            // updates binderFlow but keeps the old flowObject.
            if (this.flowObject == null) {
                this.flowObject = (K) flow.getFlowObject();
            }

            binder = new Binder2();
            binder.setObjectId(flow.getBinderId());
        }

        if (detailsView != null) {
            detailsView.setFlow(flow);
            detailsView.setFlowObject(flowObject);
            detailsView.setEditable(isEditable());

            detailsView.setActivity(getActivity());
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }

        refreshActionMenu();

        boolean isTodoChat = BinderUtils.isActive(binder);
        onFlowStateChanged(isTodoChat);

        // The keyboard opens one second later, and only for an active flow whose arguments ask for
        // it.
        if (isTodoChat && shouldShowKeyboard()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFileSelectorEnabled(true);
                }
            }, 1000);
        }
    }

    /**
     * Replaces the adapter items with the supported feeds. A null list keeps the current items.
     */
    @Override
    public void setListData(List<Feed> chatList) {
        if (chatList == null) {
            return;
        }
        List<FeedVO> feedVOList = new ArrayList<>();
        Feed feedDesc = null;
        if (!chatList.isEmpty()) {
            feedDesc = chatList.get(0);
        }
        // Unsupported feed types are skipped, and so is any feed MessageChecks marks as
        // signature-created against the first feed. For [a, b, c], each item is checked against a.
        for (Feed it : chatList) {
            if (!MessageChecks.isSupportedFeed(it)) {
                Log.w(TAG, "setListData: not supported feed type: {}", it.getFeedType());
                continue;
            }
            if (MessageChecks.isSignatureCreatedFeed(feedDesc, it)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }

            feedVOList.add(FeedVO.from(it));
        }
        feedAdapter.setItems(feedVOList);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * A click on a row already in the adapter with the same sequence replays audio on the
     * adapter's own FeedVO, the instance its row is bound to and tagged with. Otherwise the
     * keep-screen-on flag is cleared, unless a recording is running.
     */
    private void onFeedClicked(FeedVO feedVO) {
        FeedVO oldFeedVO = feedAdapter.findItem(feedVO);
        if (oldFeedVO != null && feedVO != null) {
            Feed oldFeed = oldFeedVO.getEntity();
            Feed newFeed = feedVO.getEntity();
            if (TextUtils.equals(oldFeed.getSequence(), newFeed.getSequence())) {
                playAudio(oldFeedVO);
                return;
            }
        }
        if (!isRecording) {
            ImageUtils.setKeepScreenOn(false, getActivity());
        }
    }

    /**
     * Feeds of type 606 open the first item of their to-do reference against flowObject. Every
     * other type opens the flow reference's items. Deleted references open nothing, and a null
     * FeedVO or entity is ignored.
     */
    private void onAttachmentClick(FeedVO feedVO) {
        Log.i(TAG, "onAttachmentClick: feed={}", feedVO);
        if (feedVO == null) {
            return;
        }
        Feed feed = feedVO.getEntity();
        Log.i(TAG, "onAttachmentClick: feed={}", feed);
        if (feed != null) {
            int mxObjectType = feed.getFeedType();
            if (mxObjectType == 606) {

                if (!feed.getTodoReference().isDeleted()) {
                    List<BaseEntity> attachments = feed.getFlowReferenceItems();
                    if (attachments != null && !attachments.isEmpty()) {
                        BaseEntity attachmentEntity = attachments.get(0);
                        if (attachmentEntity != null) {
                            ChatNavigator.openAttachment(getContext(), binder, (BinderObject) flowObject,
                                    attachmentEntity);
                        }
                    }
                }

            } else {
                if (!feed.getFlowReference().isDeleted()) {
                    openFeedAttachments(feed.getFlowReferenceItems());
                }
            }
        }
    }

    /**
     * Only the first attachment is opened, and only when it is a page or a file. binder must be
     * set.
     */
    private void openFeedAttachments(List<BaseEntity> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            BaseEntity attachment = attachments.get(0);
            if (binder != null && attachment != null) {
                if (!(attachment instanceof BinderPage) && !(attachment instanceof BinderFile)) {
                    return;
                }
                ChatNavigator.openAttachment(getContext(), binder, binderFlow, attachment);
            }
        }
    }

    /**
     * Both member setters refill the shared mention adapter and then rebind it to the inputs.
     */
    @Override
    public void setMembers(List<Actor> collaborators) {
        UiText.fillMembers(mentionAdapter, collaborators);
        bindMentionAdapter();
    }

    @Override
    public void setChatUsers(List<ChatUser> users) {
        UiText.fillChatUsers(mentionAdapter, users);
        bindMentionAdapter();
    }

    /**
     * Updates a feed's audio player only while its row lies between the first and last visible
     * positions.
     */
    @Override
    public void updateAudioView(FeedVO feedVO) {
        AudioPlayerView viewHolder = null;
        if (recyclerView != null && feedAdapter != null) {
            int position = feedAdapter.indexOf(feedVO);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                final int first = llm.findFirstVisibleItemPosition();
                final int last = llm.findLastVisibleItemPosition();
                if (position >= first && position <= last) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        if (holder instanceof FeedViewHolder) {
                            viewHolder = ((FeedViewHolder) holder).audioView;
                        }
                    }
                }
            }
        }
        // The tag check confirms the holder still shows this exact FeedVO instance. A holder
        // recycled for another feed carries a different tag and is skipped.
        if (viewHolder != null && viewHolder.playButton != null && viewHolder.playButton.getTag() == feedVO) {
            viewHolder.updateState(feedVO);
        }
    }

    public MentionAdapter getMentionAdapter() {
        return mentionAdapter;
    }

    /**
     * Audio actions play or replay, attachment actions open, and other action types are ignored.
     */
    @Override
    public void onItemAction(FlowFeedAdapter.ActionType type, FeedVO feedVO, View view, Object extra) {
        switch (type) {
            case AUDIO:
                playAudio(feedVO);
                break;
            case ATTACHMENT:
                onAttachmentClick(feedVO);
                break;
            default:
                break;
        }
    }

    /**
     * Unchecking clears the to-do. Checking on a flow without a to-do creates one from the flow
     * name when that name is non-empty. It then moves focus, the cursor at the end, and the
     * keyboard to the header's to-do name field.
     */
    public void onTodoToggled(boolean isChecked) {
        if (!isChecked) {
            clearTodo();
        } else {
            if (binderFlow != null && !binderFlow.hasTodo()) {
                if (!TextUtils.isEmpty(binderFlow.getName())) {
                    createTodo(binderFlow.getName());
                }

                detailsView.todoNameInput.requestFocus();
                AutoCompleteTextView todoNameInput = detailsView.todoNameInput;
                todoNameInput.setSelection(todoNameInput.getText().length());
                ActivityNav.showKeyboard(getActivity(), detailsView.todoNameInput);
            }
        }
        // The header's to-do layout follows the switch either way.
        if (detailsView.todoLayout != null) {
            detailsView.todoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unmarks only when the flow already has a to-do.
     */
    public void clearTodo() {
        if (mPresenter != null && binderFlow.hasTodo()) {
            mPresenter.unmarkTodo();
        }
    }

    /**
     * The ids travel in the dialog's extras. For the tag delete_chat_reply_dlg, onClickPositive
     * rebuilds a minimal Feed holding only the object and item id.
     */
    protected void confirmDeleteReply(Feed item) {
        if (item == null) {
            return;
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        String title = AppResources.getString(R.string.Delete_Reply);
        String message = AppResources.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", item.getObjectId());
        args.putString("itemId", item.getId());
        builder.setExtras(args);
        super.showDialog(builder.build(), "delete_chat_reply_dlg");
    }

    /**
     * Works like confirmDeleteReply with the tag delete_flow_attachment_dlg. onClickPositive
     * rebuilds a ReferenceFolder from the stored ids.
     */
    protected void confirmDeleteAttachment(ReferenceFolder file) {
        if (file != null) {
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
            builder.setMessage(AppResources.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            args.putString("objectId", file.getObjectId());
            args.putString("itemId", file.getId());
            builder.setExtras(args);
            super.showDialog(builder.build(), "delete_flow_attachment_dlg");
        }
    }

    /**
     * All items from contextMenuListener use group 18, so only those reach
     * onContextMenuItemSelected. super is still called for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 18) {
            onContextMenuItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the long-press menu for each row. Copy needs only text. Edit also needs the user's
     * own post, an editable flow and edit permission. Delete needs the user's own post, an
     * editable flow, the enable_delete_binder_content flag and delete permission.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo extra) {
            if (extra == null)
                return;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) extra;
            int position = info.position;
            // Position 0 is the header, so its menu comes from the subclass hook.
            if (position == 0) {
                onCreateHeaderContextMenu(menu, view, extra);
                return;
            }
            FeedVO feedVO = null;
            if (feedAdapter != null) {
                feedVO = feedAdapter.getItem(position);
            }
            if (feedVO == null) {
                return;
            }
            // An open edit box is closed first, which also clears editTarget before a new
            // selection sets it.
            hideEditMessageBox();
            Feed feed = feedVO.getEntity();
            // Permissions are judged against chatConfig, which stays null when no chat controller
            // was registered.
            boolean hasPermissionToEdit = MessageChecks.hasPermission(feed,
                    BinderUtils.getEditPermission(chatConfig));
            boolean hasPermissionToDeleteMsg = MessageChecks.hasPermission(feed,
                    BinderUtils.getDeletePermission(chatConfig));
            boolean hasPermissionToDeleteTask = MessageChecks.hasPermission(feed,
                    BinderUtils.getDeleteTaskPermission(chatConfig));
            int itemType = feed.getFeedType();

            // Type 102 uses item ids 1001 to 1003, which onContextMenuItemSelected handles itself.
            // The ids added for the other types reach onCustomMenuItem.
            if (itemType == 102) {

                if (!CommentHelper.hasNoText(MessageChecks.getPost(feed))) {
                    menu.add(18, 1003, 0, getString(R.string.Copy));
                }
                if (feedVO.isMine() && isEditable()) {
                    if (!CommentHelper.hasNoText(MessageChecks.getPost(feed))
                            && hasPermissionToEdit) {
                        menu.add(18, 1001, 0, getString(R.string.Edit));
                    }
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                            && hasPermissionToDeleteMsg) {
                        menu.add(18, 1002, 0,
                                getString(R.string.Delete));
                    }
                }

            } else if (itemType == 606) {
                BinderTodo todo = feed.getTodo();
                // deletable only while the object is open, and only for users allowed to delete it
                boolean canDelete = !feed.getTodoReference().isDeleted() && todo != null && !todo.isCompleted()
                        && (mPresenter.isAssignedFlow()
                        ? mPresenter.canDelete() : isEditable());

                if (canDelete) {
                    menu.add(18, 1013, 0, getString(R.string.Delete));
                }
            } else if (itemType == 260) {
                // Read-only type 260 rows get no items. Type 605 applies the same read-only check
                // in its branch condition.
                if (!feedVO.isReadOnly()) {
                    if (!CommentHelper.hasNoText(MessageChecks.getPost(feed))) {
                        menu.add(18, 1017, 0, getString(R.string.Copy));
                    }
                    if (feedVO.isMine() && isEditable()) {
                        if (!CommentHelper.hasNoText(MessageChecks.getPost(feed))
                                && hasPermissionToEdit) {
                            menu.add(18, 1018, 0,
                                    getString(R.string.Edit));
                        }
                        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                                && hasPermissionToDeleteMsg) {
                            menu.add(18, 1019, 0,
                                    getString(R.string.Delete));
                        }
                    }
                }

            } else if (itemType == 605 && !feedVO.isReadOnly()) {

                if (!CommentHelper.hasNoText(MessageChecks.getPost(feed))) {
                    menu.add(18, 1020, 0, getString(R.string.Copy));
                }
                if (feedVO.isMine() && isEditable()) {
                    if (!CommentHelper.hasNoText(MessageChecks.getPost(feed))
                            && hasPermissionToEdit) {
                        menu.add(18, 1021, 0, getString(R.string.Edit));
                    }
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                            && hasPermissionToDeleteMsg) {
                        menu.add(18, 1022, 0,
                                getString(R.string.Delete));
                    }
                }

            }
        }
    };

    /**
     * Back, bookmark, more, cancel and save all arrive here by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.iv_flow_book_mark == id) {
            onBookmarkClicked();
        } else if (R.id.btn_more == id) {
            onMoreClicked(v);
        } else if (id == R.id.tv_cancel) {
            hideEditMessageBox();
        } else if (id == R.id.tv_save) {
            // Save sends only when the trimmed text is non-empty and differs from the post's
            // current editable text. Unchanged text just closes the box.
            String text = messageInput != null ? messageInput.getText().toString() : "";
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            String oldMessage = CommentHelper.getEditableText(editTarget);
            if (messageInput != null && TextUtils.equals(text, oldMessage)) {
                hideEditMessageBox();
                return;
            }
            // sendEditedMessage runs before hideEditMessageBox because hiding clears editTarget,
            // which the reply update needs.
            sendEditedMessage();
            hideEditMessageBox();
        }
    }

    /**
     * Clears and hides the edit box, drops editTarget, and hides the keyboard using the content
     * view's window token. An attached activity is required.
     */
    private void hideEditMessageBox() {
        if (messageInput != null) {
            messageInput.setText("");

        }
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.GONE);
        }
        editTarget = null;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Uses the same whitespace test as onSendText. Edits of type-102 feeds go to
     * sendActivityMessage with editingFeed, and any other feed goes through updateEditedMessage
     * with editTarget. Without editingFeed nothing is sent, though the keyboard is still hidden.
     */
    protected void sendEditedMessage() {
        if (messageInput == null) {
            return;
        }
        String text = messageInput.getText().toString();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
            if (editingFeed != null) {
                if (editingFeed.getFeedType() == 102) {
                    if (mPresenter != null) {
                        mPresenter.sendActivityMessage(editingFeed, text, getMentions(text));
                    }
                } else {
                    updateEditedMessage(text);
                }
            }
            ImageUtils.hideKeyboard(getActivity(), (View) messageInput);
        }
    }

    /**
     * Sends the edited text as a reply update for editTarget, with the parsed mentions, then drops
     * editTarget.
     */
    public void updateEditedMessage(String msg) {
        if (mPresenter != null) {
            mPresenter.sendActivityReply(editTarget, msg,
                    UiText.parseMentions(msg, mentionAdapter.getItems()));
        }
        editTarget = null;
    }

    protected void onMoreClicked(View view) {
    }

    /**
     * The sync event is posted before the activity finishes.
     */
    @Override
    public void onClose() {
        if (mPresenter != null) {
            mPresenter.postFlowSyncEvent();
        }
        ActivityNav.finishActivity(getActivity());
    }

    /**
     * Every item first sets editTarget from the selected feed's post, and the paths that do not
     * edit clear it again. 1001 keeps the feed in editingFeed and opens the box. 1002 asks first
     * when enable_show_delete_message is on, otherwise it deletes at once. 1003 copies. 1012
     * deletes the flow attachment behind the same 2FA gate as verify2FA.
     */
    private void onContextMenuItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FeedVO feedVO = null;
        if (feedAdapter != null) {
            feedVO = feedAdapter.getItem(info.position);
        }
        if (feedVO == null) {
            return;
        }
        editTarget = MessageChecks.getPost(feedVO.getEntity());
        int itemId = item.getItemId();
        if (itemId != 1012) {
            switch (itemId) {
            case 1001: {
                if (editTarget != null) {
                    editingFeed = feedVO.getEntity();
                    editMode = 1;
                    resetInputBox();
                }
                break;
            }
            case 1002: {
                // In the confirm path editTarget stays set until the dialog's positive button
                // reaches deleteChatReply.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    confirmDeleteReply(feedVO.getEntity());
                } else {
                    deleteChatReply(feedVO.getEntity());
                }
                break;
            }
            case 1003: {
                if (editTarget != null) {
                    String commentText = CommentHelper.getCopyText(editTarget);
                    ClipboardHelper.copyToClipboard(getActivity(), commentText);
                    editTarget = null;
                }
                break;
            }
            default:
                editTarget = null;
                onCustomMenuItem(item, feedVO);
                break;
            }
        } else {
            // The feed is captured in a final local so the 2FA callback can use it after this
            // method returns.
            final FeedVO clickedFeed = feedVO;
            ChatControllerImpl object = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(),
                    "ChatController");
            if (object != null && object.get2FAActionListener() != null) {
                object.get2FAActionListener().onAction(recyclerView, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                        if (result) {
                            confirmDeleteAttachment(clickedFeed.getEntity().getFlowReference());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                    }
                });
            } else {
                Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                confirmDeleteAttachment(feedVO.getEntity().getFlowReference());
            }
        }
    }

    protected void onDeleteBaseObject() {
    }

    protected void onCustomMenuItem(MenuItem item, FeedVO feedVO) {
    }

    /**
     * Loads the post's editable text into the edit box with the cursor at the end. Focus and the
     * keyboard follow 200 ms later, posted on the decor view. Without editTarget nothing happens.
     */
    protected void resetInputBox() {
        if (editTarget == null) {
            return;
        }
        String msg = CommentHelper.getEditableText(editTarget);
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.VISIBLE);
        }
        if (messageInput != null) {
            messageInput.setText(msg);
            messageInput.setSelection(msg.length());

            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messageInput != null) {
                        messageInput.requestFocus();
                        ActivityNav.showKeyboard(messageInput.getContext(), messageInput);
                    }

                }
            }, 200);
        }
    }

    /**
     * Dispatches on the dialog tag. Attachment and reply deletes rebuild minimal entities from the
     * stored ids, and delete_base_obj_dlg goes to the subclass hook.
     */
    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);

        String name = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(name)) {
            if (mPresenter != null) {
                Bundle params = dialog.getArguments();
                String objectId = params.getString("objectId");
                String itemId = params.getString("itemId");

                ReferenceFolder file = new ReferenceFolder();
                file.setObjectId(objectId);
                file.setItemId(itemId);
                deleteAttachment(file);
            }
        } else if ("delete_chat_reply_dlg".equals(name)) {
            if (mPresenter != null) {
                Bundle params = dialog.getArguments();
                String objectId = params.getString("objectId");
                String itemId = params.getString("itemId");
                Feed reply = new Feed();
                reply.setObjectId(objectId);
                reply.setItemId(itemId);
                deleteChatReply(reply);
            }
        } else if ("delete_base_obj_dlg".equals(name)) {
            onDeleteBaseObject();
        }
    }

    protected void deleteAttachment(ReferenceFolder file) {
        mPresenter.deleteFlowAttachment(file);
    }

    /**
     * Acts only while editTarget is set, which the context-menu path does for reply deletes. If
     * editTarget was cleared in the meantime, for example by hideEditMessageBox, nothing is
     * deleted.
     */
    protected void deleteChatReply(Feed reply) {
        if (editTarget != null) {
            if (mPresenter != null) {
                mPresenter.deleteActivity(reply);
                editTarget = null;
            }
        }
    }

    /**
     * The icon flips before the presenter call, and its new state is what gets sent. For example,
     * an inactive icon becomes active and setBookmarked(true) follows.
     */
    private void onBookmarkClicked() {
        Log.d(TAG, "onBookmarkClicked");
        setBookmarkActivated(!bookmarkView.isActivated());
        if (mPresenter != null) {
            mPresenter.setBookmarked(bookmarkView.isActivated());
        }
    }

    /**
     * The icon is hidden when the bookmark feature is off or the screen is half-size, but its
     * activated state is updated either way.
     */
    protected void setBookmarkActivated(boolean isActivated) {
        if (bookmarkView != null) {
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_bookmark) || isHalfScreen) {
                bookmarkView.setVisibility(View.GONE);
            }
            bookmarkView.setActivated(isActivated);
        }
    }

    protected void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    protected void hideTodoViews() {
        if (todoTextView != null) {
            todoTextView.setVisibility(View.GONE);
        }
        if (todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Date-only picker: the chosen day keeps the Calendar's time of day. An existing due date at
     * 09:30 moved to another day stays at 09:30, and a new one takes the current time. The custom
     * button appears only for an existing due date and clears it through the tag
     * FLOW_DUE_DATE_DLG.
     */
    private void showDueDatePicker() {
        Log.d(TAG, "onDueDateClicked");
        final DueDatePickerFragment dueDateFragment = new DueDatePickerFragment();

        final Calendar calendar = Calendar.getInstance();
        if (getDueDate() > 0) {
            calendar.setTimeInMillis(getDueDate());
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            dueDateFragment.setArguments(args);
        }

        dueDateFragment.setOnCustomButtonClickListener(this);
        dueDateFragment
                .initialize(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        if (mPresenter != null) {
                            mPresenter.setDueDate(calendar.getTimeInMillis());
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        final Calendar minCalendar = Calendar.getInstance();
        final Date now = new Date();
        minCalendar.setTime(now);
        dueDateFragment.setMinDate(minCalendar);

        dueDateFragment.setAccentColor(ThemeManager.getInstance().getBrandingColor());
        dueDateFragment.show(getActivity().getFragmentManager(), "FLOW_DUE_DATE_DLG");
    }

    /**
     * 0 means no due date, both when there is no flow and in the picker's check.
     */
    protected long getDueDate() {
        if (binderFlow != null) {
            return binderFlow.getDueDate();
        }
        return 0;
    }

    protected boolean isPriority() {
        return binderFlow.isFlagged();
    }

    protected Feed getFlowFeed() {
        if (binderFlow != null) {
            return binderFlow.getFeed();
        }
        return null;
    }

    /**
     * Needs binderFlow. onRemindMeClicked treats a value of 0 or below as no reminder.
     */
    protected long getRemindTime() {
        return binderFlow.getRemindTime();
    }

    /**
     * Returns an empty string until setFlow has built binder.
     */
    protected String getBinderId() {
        if (binder != null) {
            return binder.getUserBinder().getBinderId();
        }
        return "";
    }

    /**
     * Builds the media host on first use, then plays the feed.
     */
    protected void playAudio(FeedVO feedVO) {
        if (mediaHelper == null) {
            createMediaHelper();
        }
        if (mediaHelper != null) {
            mediaHelper.play(feedVO);
        }
    }

    private void createMediaHelper() {
        if (mediaHelper == null) {
            mediaHelper = new FlowHost(this);
        }
    }

    /**
     * Stops playback, then clears the keep-screen-on flag, except on API level 26 (Android 8.0),
     * where the flag is left as it is.
     */
    public void stopMediaPlayer() {
        if (mediaHelper != null) {
            mediaHelper.stop();
        }
        if (Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            ImageUtils.setKeepScreenOn(false, getActivity());
        }
    }

    /**
     * Opens the info fragment with the flow wrapped for Parcels and the editable flag from
     * canEdit. A null flow opens nothing.
     */
    private void showFlowInfo(final BinderFlow flow) {
        if (flow == null) {
            return;
        }
        Fragment infoFragment = new FlowInfoFragment();
        infoFragment.setTargetFragment(this, 0);

        Bundle args = new Bundle();
        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.setFlow(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
        args.putBoolean("editable", canEdit());
        ActivityNav.showFragment(getActivity(), infoFragment, args, true, FlowInfoFragment.TAG);
    }

    /**
     * Hook for the editable flag passed to the info screen. It defaults to isEditable.
     */
    protected boolean canEdit() {
        return isEditable();
    }

    /**
     * Shares one mention adapter among the input panel, the header and the edit field, unless the
     * presenter disables mentions. The edit field's auto-mention callback filters the adapter by
     * the search text it reports.
     */
    private void bindMentionAdapter() {
        if (mPresenter == null || !mPresenter.isMentionDisabled()) {
            if (fileSelector != null) {
                fileSelector.setMentionAdapter(mentionAdapter);
            }

            if (detailsView != null) {
                detailsView.setMentionAdapter(mentionAdapter);
            }

            if (messageInput != null) {
                messageInput.setAdapter(mentionAdapter);
                messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onAutoMentioned(CharSequence searchText) {
                        if (mentionAdapter != null) {
                            mentionAdapter.filter(searchText.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards the flag to the panel's showKeyboard.
     */
    protected void setFileSelectorEnabled(boolean val) {
        if (fileSelector != null) {
            fileSelector.showKeyboard(val);
        }
    }

    /**
     * Without a presenter, nothing is editable.
     */
    protected boolean isEditable() {
        if (mPresenter != null) {
            return mPresenter.isEditable();
        }
        return false;
    }

    /**
     * The input box shows only while the flow is editable.
     */
    protected void updateInputBoxVisibility() {
        if (inputBox != null) {
            inputBox.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The back button is hidden only when key_show_back is explicitly false. Missing arguments or
     * a missing key show it.
     */
    protected void updateBackButton() {
        if (getArguments() != null && !getArguments().getBoolean("key_show_back", true)) {
            actionBarView.hideLeftButton();
        } else {
            actionBarView.showLeftButton(0);
        }
    }

    /**
     * Request code 100 is the assignee picker from onAssignClicked; any other code goes to the
     * attachment picker. On success a person or a team is assigned, and an OK result without data
     * assigns null. Cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 100) {
            if (securityHelper != null) {
                securityHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Object selected = Parcels.unwrap(data.getParcelableExtra("vo"));
                    if (selected instanceof ChatItemVo) {
                        Actor collaborator = ((ChatItemVo) selected).getEntity();
                        if (mPresenter != null) {
                            mPresenter.assignTo(collaborator);
                        }
                    } else if (selected instanceof UserTeamVO) {
                        UserTeam team = ((UserTeamVO) selected).getEntity();
                        if (mPresenter != null) {
                            mPresenter.assignTo(team);
                        }
                    }
                } else {
                    if (mPresenter != null) {
                        mPresenter.assignTo((BaseUser) null);
                    }
                }
            }

        }
    }

    /**
     * Only codes 2050 and 2040 raise an alert, with the unsupported-file and malware messages.
     * Other codes show nothing.
     */
    @Override
    public void onUploadError(int errorCode, String message) {
        if (errorCode == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.show(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * Re-runs setFlow with the current flow, which refreshes the header, list, menu and input
     * state in one pass.
     */
    @Override
    public void refreshHeader() {
        setFlow(binderFlow);
    }

    @Override
    public void refreshAttachments() {
        refreshList();
    }

    /**
     * The header takes the flag from binderFlow through refreshHeader.
     */
    @Override
    public void setFlagged(boolean flagged) {
        refreshHeader();
    }

    /**
     * Reapplies the bookmark state and the menu's hidden views once properties arrive.
     */
    @Override
    public void onPropertiesLoaded() {
        refreshActionMenu();
    }
}
