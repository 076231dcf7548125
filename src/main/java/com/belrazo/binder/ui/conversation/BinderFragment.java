package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.access.BinderAccess;
import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.core.base.BinderCallbacks;
import com.belrazo.binder.core.binders.select.SelectBinderFragment;
import com.belrazo.binder.common.event.BinderActionEvent;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.addfile.AddFileFragment;
import com.belrazo.binder.core.addfile.PendingStore;
import com.belrazo.binder.core.location.LocationPickerFragment;
import com.belrazo.binder.core.action.ActionHandler;
import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.core.agents.AgentFragment;
import com.belrazo.binder.core.agents.AgentTracker;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.ImageEntity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.app.AppState;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flow.todo.FlowTodoFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.BinderNotifier;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.todo.TodoTabFragment;
import com.belrazo.binder.ui.todo.create.TodoCreateFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.todo.detail.view.TodoDetailFragment;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ActivityResultHelper;
import com.belrazo.binder.ui.util.AddressHelper;
import com.belrazo.binder.ui.util.CameraLauncher;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ContactSaver;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.FilePicker;
import com.belrazo.binder.ui.util.FileTypeUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.NameGenerator;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.ConversationItemVO;
import com.belrazo.mepsdk.invite.MeetingUtils;
import com.belrazo.binder.ui.webclip.WebClipHelper;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class BinderFragment extends BaseFragment<BinderEventListener> implements ConversationView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActivityResultHelper.Listener, PendingStore.Listener, BinderCallbacks.Listener, ConversationItem, TodoController.TodoDetailActionListener {

    private static final String TAG = "binder_fragment";
    /**
     * The binder this screen shows. It is read from the UserBinderVO argument in onCreate and
     * replaced by setBinder when a BinderActionEvent arrives.
     */
    protected Binder3 binder;
    private RadioGroup tabGroup;
    private RadioButton chatTab;
    private RadioButton filesTab;
    private RadioButton todoTab;
    private ChatFragment chatFragment;
    private TodoTabFragment todoFragment;
    private FilesFragment filesFragment;
    private View contentView;
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    private boolean todoEnabled;

    /**
     * Tab fragment last shown in the content container; switchTab hides it before showing the next
     * one. onCreate recovers it from the container after recreation, and it is null on a fresh
     * start.
     */
    private Fragment currentFragment;

    /**
     * Non-null only while the importing alert is up: showImportingDialog creates it and its
     * onDismiss clears it, so dismissImportingDialog does nothing once the alert has gone.
     */
    private MXAlertDialog.Callback importDialogCallback = null;

    String mCurrentFragmentTag;
    int mSelectedTab = 0;
    private ChatSession todoToOpen = null;
    private Boolean openTodoDetail = true;
    /**
     * Ids given to openFeed, openPage or openTodo before onReady; onReady replays each one, and
     * each open call clears its own id once it runs.
     */
    private String pendingFeedId = null, pendingPageId = null, pendingTodoId = null;
    /**
     * Set by onReady; until then openFeed, openPage and openTodo only store their ids.
     */
    private boolean ready = false;

    // Retries every 500 ms until the todo tab's delegate exists, then registers this fragment on it.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (todoFragment == null || todoFragment.getDelegate() == null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                } else {
                    todoFragment.getDelegate().setListener(BinderFragment.this);
                }
            }
        }
    };

    private Fragment createTabFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: { // Chat
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    Bundle args = getArguments();
                    // A pending non-numeric feed id is handed to the chat fragment as a
                    // BinderFeedVO argument and cleared, so onReady does not open it a second
                    // time. A numeric id is left for onReady, which fetches it by sequence.
                    // Example: "f3a" is packed here, "42" is not.
                    if (pendingFeedId != null && !isNumeric(pendingFeedId)) {
                        ConversationItemVO feedVO = new BinderFeedVO();
                        feedVO.setFeedId(pendingFeedId);
                        feedVO.setBinderId(binder.getId());
                        args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
                        pendingFeedId = null;
                    }
                    chatFragment.setArguments(args);
                    Log.i(TAG, "First time to init chat fragment");
                }
                // Set on every call, not only on creation, so a reused chat fragment is marked
                // visible again and its delegate points back at this fragment.
                chatFragment.setUserVisibleHint(true);
                chatFragment.setDelegate(this);
                fragment = chatFragment;
            }
            break;
            case 1: { // Files
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
            }
            break;
            case 2: { // Todo
                if (todoFragment == null) {
                    todoFragment = new TodoTabFragment();
                    todoFragment.setArguments(getArguments());
                }
                if (todoFragment.getDelegate() == null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                } else {
                    todoFragment.getDelegate().setListener(this);
                }
                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
            }
            break;
            default: {
                // Extra tab buttons carry their ChatController.ChatTab under tag_key_1, set by
                // addExtraTabs; position is the button's child index in tabGroup.
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(position);
                if (tabButton != null && tabButton.getTag(R.id.tag_key_1) != null && tabButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab tab = (ChatController.ChatTab) tabButton.getTag(R.id.tag_key_1);
                    fragment = tab.getFragment();
                }
            }
        }
        return fragment;
    }

    /**
     * The picker runs only when an activity is attached, and it is started only from the
     * permission request's onGranted callback.
     */
    private void pickPhotos(final boolean permission) {
        Log.d(TAG, "pickPhotos()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // Started from the host fragment so the picked images are delivered to that
                // fragment.
                MediaPicker.pickImages(getHostFragment(), 12, true);
            }
        });
    }

    /**
     * Hides the current tab fragment and shows the one for the given position, all in one
     * transaction. On first use the fragment is added under its class simple name, the same tag
     * getTabTag returns, so later calls find it. Position -1 means no tab and is ignored.
     */
    private void switchTab(int position) {
        if (position == -1) return;
        // The keyboard is closed so it does not stay open over the newly shown tab.
        ActivityNav.hideKeyboard(getActivity());
        mSelectedTab = position;
        Log.i(TAG, "Switch to tab: {}", position);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String currentFragmentTag = getTabTag(position);

        if (currentFragment != null)
            ft.hide(currentFragment);
        Fragment fragment = fm.findFragmentByTag(currentFragmentTag);
        if (fragment != null && fragment.isAdded()) {
            if (fragment.isAdded()) {
                ft.show(fragment);
            }
        } else {
            // The tab has not been added yet, so createTabFragment builds or reuses it. Its tag is
            // the class simple name that getTabTag looks up later.
            fragment = createTabFragment(position);
            ft.add(R.id.content_container, fragment, fragment.getClass().getSimpleName());
        }
        // Remembered so the next switch hides this fragment.
        currentFragment = fragment;
        ft.commit();
    }

    private void addExtraTabs() {
        if (chatController == null) return;
        if (chatController.getExtraTabs() == null || chatController.getExtraTabs().isEmpty())
            return;
        List<ChatController.ChatTab> tabs = chatController.getExtraTabs();
        for (ChatController.ChatTab tab : tabs) {
            // A tab whose title resource is 0 falls back to the Other string.
            int titleResId = R.string.Other;
            if (tab.getTitleResId() != 0) {
                titleResId = tab.getTitleResId();
            }
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_binder_tabbutton, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            radioButton.setText(titleResId);
            radioButton.setLayoutParams(params);
            // onCheckedChanged adds this plain tag 0 to the button's child index, so an extra tab
            // switches to its own index. tag_key_1 holds the ChatTab that createTabFragment and
            // getTabTag read.
            radioButton.setTag(0);
            radioButton.setTag(R.id.tag_key_1, tab);
            if (tabGroup != null) {
                tabGroup.addView(radioButton);
            }
        }
        if (tabs != null && !tabs.isEmpty()) {
            for (int i = 0;i < tabGroup.getChildCount();i ++) {
                View child = tabGroup.getChildAt(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.gravity = Gravity.CENTER;
                child.setLayoutParams(params);
            }
            tabGroup.invalidate();
        }
    }

    /**
     * Returns the parent fragment when this one is nested, otherwise this one. Pickers and cameras
     * start from it, so their results are delivered to it.
     */
    private Fragment getHostFragment() {
        Fragment parentFragment = getParentFragment();
        return parentFragment == null ? this : parentFragment;
    }

    /**
     * Starting tab used when there is no arg_jump_to_tab argument. It is 0, the chat tab, when the
     * arguments or the key are missing.
     */
    private int getTargetViewId() {
        if (getArguments() == null)
            return 0;
        return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
    }

    /**
     * Folder entity from the BinderFolderVO argument, or null when the key is absent. onAction
     * replaces that argument before each action, so the folder here is the latest action's folder.
     */
    private BinderEntity getBinderFolder() {
        return super.getArguments().containsKey("BinderFolderVO") ?
                ((BinderFolderVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"))).getEntity() :
                null;
    }

    /**
     * Returns the REQUEST_FROM argument, which onAction copies in from the action's args. The
     * handlers here compare it with CHAT and FILES, and null means no arguments.
     */
    private String getRequestFrom() {
        if (super.getArguments() == null)
            return null;
        return super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * A read-only binder never allows adding files. Otherwise the chat config decides, and files
     * are allowed when there is no config. updateTabVisibility also uses this to show or hide the
     * files tab.
     */
    private boolean canAddFile() {
        if (null != binder && binder.isReadOnly()) {
            return false;
        } else if (null != chatConfig) {
            return chatConfig.isAddFileEnabled();
        }
        return true;
    }

    /**
     * True only for a non-empty run of ASCII digits: "42" is numeric, "4a2" and "-3" are not.
     * Numeric ids are opened as sequence numbers and all others as entity ids.
     */
    private boolean isNumeric(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            return number.matches("[0-9]+");
        }
    }


    /**
     * Opens the binder picker with action_id 121 in a container activity. The current binder id
     * goes in as sourceBoardId, and the UserBinderVO and BinderFolderVO arguments are forwarded.
     * Nothing opens without a binder.
     */
    private void openBinderSelect() {
        if (binder == null) return;
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getId());
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", true);
        args.putBoolean("show_binder_directly", true);
        args.putInt("action_id", 121);
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * A single image goes to createImageFile and several to createImageFiles. The folder is used
     * only when the request came from FILES; from chat the images go to the binder with no folder.
     * Example: two pictures picked from the files tab become one createImageFiles call with that
     * folder.
     */
    private void onPickPhotos(List<CreateFileInfo.ImageCreateInfo> pics) {
        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        BinderEntity folder = null;
        if ("FILES".equals(getRequestFrom())) {
            folder = getBinderFolder();
        }
        if (pics.size() == 1) {
            CreateFileInfo.ImageCreateInfo pic = pics.get(0);
            if (presenter != null) {
                presenter.createImageFile(pic, folder);
            }

        } else {
            if (presenter != null) {
                presenter.createImageFiles(pics, folder);
            }
        }
    }

    /**
     * Checks the radio button for mSelectedTab, and a checked-state change reaches switchTab
     * through onCheckedChanged. An extra-tab index past the last child, such as 5 with four
     * buttons, checks nothing.
     */
    private void restoreSelectedTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == 1) {
            filesTab.setChecked(true);
        } else if (mSelectedTab == 0) {
            chatTab.setChecked(true);
        } else if (mSelectedTab == 2) {
            todoTab.setChecked(true);
        } else if (mSelectedTab >= 3) {
            int count = tabGroup.getChildCount();
            if (mSelectedTab < count) {
                ((RadioButton)tabGroup.getChildAt(mSelectedTab)).setChecked(true);
            }
        }
    }

    private void openLocation() {
        Log.d(TAG, "openLocation()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // LocationPickerFragment opens in a container activity with request 10, started
                // from the host fragment, so the location result comes back there.
                ActivityNav.navigateFromFragment(getActivity(), getHostFragment(), 10, ChatNavigator.getContainerClass(8), LocationPickerFragment.class.getName(), null, null);
            }
        });
    }

    private void pickVideos() {
        Log.d(TAG, "pickVideos()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // Videos are picked from the host fragment with request 5, and the result arrives
                // there.
                MediaPicker.pickVideos(getHostFragment(), 5, false);
            }
        });
    }

    private void scanDoc() {
        Log.d(TAG, "scanDoc()");
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        mPermissionHelper.requestPermission(context, 20290, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // The scanner is started from this fragment with request 2012. onActivityResult
                // reads its file_name extra and uploads that file as a PDF.
                Intent intent = new Intent(context, DocScanActivity.class);
                startActivityForResult(intent, 2012);
            }
        });
    }

    private void startBinderClip() {
        final Context context  = getActivity();
        if (context == null) {
            return;
        }
        mPermissionHelper.requestPermission(context, 20140, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // A clip opens only when no meeting is running and a front camera exists. During a
                // meeting an alert is shown, and with no front camera (id -1) it returns silently.
                // Otherwise the clip opens for this binder and the folder in the arguments.
                if(MeetManager.isInMeeting()){
                    MXAlertDialog.show(AppResources.getAppContext(), AppResources.getString(R.string.Concurrent_Audio_Device), null);
                }else{
                    Log.d(TAG, "all permission already granted, prepare binder clip...");
                    if (MXCamerasUtil.getFrontCameraId() == -1) {
                        Log.i(TAG, "no camera can do binder clip...");
                        return;
                    }
                    ChatNavigator.openBinderClip(context, binder, getBinderFolder());
                }
            }
        });
    }

    private void takePhoto() {
        Log.d(TAG, "takePhoto()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // The camera is marked open before launch with request 3. onTakePhoto marks it
                // closed as soon as the result message arrives, even for a null picture.
                ImageUtils.setCameraOpen(true, getActivity());
                CameraLauncher.takePhoto(getHostFragment(), 3);
            }
        });
    }

    private void takeVideo() {
        Log.d(TAG, "takeVideo()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // Same pairing as takePhoto: the camera is marked open here with request 6, and
                // onTakeVideo clears the mark first thing.
                ImageUtils.setCameraOpen(true, getActivity());
                CameraLauncher.takeVideo(getHostFragment(), 6);
            }
        });
    }

    private void updateTabVisibility() {
        // Hidden tabs use GONE, so the remaining buttons take up the freed space. It is called
        // from onActivityCreated and from onTodoEnabled.
        todoTab.setVisibility(todoEnabled ? View.VISIBLE : View.GONE);
        filesTab.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves this screen to another binder. The old presenter is detached and cleaned up before the
     * new one is built, so the two never serve the view together. The UserBinderVO argument, the
     * app manager's current binder and the notifier's active binder all follow the new binder.
     */
    private void setBinder(Binder3 binder) {
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
        this.binder = binder;
        if (getArguments() != null)
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(binder)));
        AppResources.getAppManager().setCurrentBinder(binder);
        BinderNotifier.getInstance().setActiveBinder(binder.getId());
        presenter = new ConversationPresenter();
        presenter.initialize(binder);
        presenter.attachView(this);
    }

    @Override
    public void onReady() {
        ready = true;
        if (pendingFeedId != null) {
            openFeed(pendingFeedId);
        }
        if (pendingPageId != null) {
            openPage(pendingPageId);
        }
        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }

    @Override
    public void onViewReady() {
        restoreSelectedTab();
        if (todoToOpen != null && openTodoDetail) {
            openEntityInChat(todoToOpen);
        }
    }

    @Override
    public void selectChatTab() {
        // Checking the chat button triggers onCheckedChanged, which switches to tab 0.
        tabGroup.check(R.id.btn_chat);
    }

    public boolean closeTodoDetail() {
        Fragment todoFragment = FragmentUtil.findFragment(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (todoFragment != null && !todoFragment.isHidden()) {
            FragmentUtil.hideFragment(getChildFragmentManager(), todoFragment, R.anim.push_bottom_out);
            return true;
        }
        return false;
    }

    public ChatItemVo getUserBinderVO() {
        if(getArguments() == null){
            return null;
        }
        // Returns null when there are no arguments.
        return (ChatItemVo) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // The contact is picked with ACTION_PICK on the contacts URI and request 135, and
                // only when some activity can resolve the intent. onActivityResult turns the
                // contact into a file through ContactSaver and uploads it.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                if (ActivityNav.canResolve(getActivity(), intent)) {
                    startActivityForResult(intent, 135);
                }
            }
        });
    }

    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionNo) {
                // The file picker opens from the host fragment with request 132. onActivityResult
                // uploads the returned URIs into the folder held in the arguments.
                FilePicker.pickFiles(getHostFragment(), 132, true);
            }
        });
    }

    public void openPage(String pageId) {
        // Before onReady the id is only stored. After that, a numeric id is a sequence the
        // presenter fetches, and any other string opens as an attachment id in this binder. A
        // digit string too large for a long makes Long.parseLong throw NumberFormatException.
        if (!ready) {
            pendingPageId = pageId;
            return;
        }
        pendingPageId = null;
        if (isNumeric(pageId)) {
            openSubItemById("page", Long.parseLong(pageId));
        } else {
            Attachment attachment = new Attachment();
            attachment.setId(pageId);
            attachment.setBinderId(binder.getId());
            openAttachment(attachment);
        }
    }

    public void openTodo(String todoId) {
        if (!ready) {
            pendingTodoId = todoId;
            return;
        }
        pendingTodoId = null;
        if (isNumeric(todoId)) {
            openSubItemById("todo", Long.parseLong(todoId));
        } else {
            ChatSession chatSession = new ChatSession();
            chatSession.setId(todoId);
            chatSession.setBinderId(binder.getId());
            onEntityClick(chatSession);
        }
    }

    public void openFeed(String feedId) {
        if (!ready) {
            pendingFeedId = feedId;
            return;
        }
        pendingFeedId = null;
        if (isNumeric(feedId)) {
            openSubItemById("feed", Long.parseLong(feedId));
        } else {
            // A non-numeric feed id is posted on BinderEventBus as event 128, carrying a Feed with
            // the id and binder id. postFeedEvent posts the same kind of event.
            BaseEntity feed = new Feed();
            feed.setId(feedId);
            feed.setBinderId(binder.getId());
            BinderEvent binderEvent = new BinderEvent(feed, 128);
            BinderEventBus.getInstance().post(binderEvent);
        }
    }

    @Override
    public void closeView() {
        // The activity is finished only if ImageUtils still reports it as valid.
        if (!ImageUtils.isActivityInvalid(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void showConnecting() {
        ProgressHelper.show(getActivity(), AppResources.getString(R.string.Connecting));
    }

    @Override
    public void openTargetBinderAfterCopied(Binder3 binder) {
        if (binder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        builder.setMessage(AppResources.getString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(getString(R.string.NO), this);
        Bundle bundle = new Bundle();
        ChatItemVo uVo = new ChatItemVo();
        uVo.setBinder(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(uVo));
        builder.setArguments(bundle);
        super.showDialog(builder.build(), "jump_to_target_binder");
    }

    @Override
    public void dismissImportingDialog() {
        if (null != importDialogCallback) {
            MXAlertDialog.dismiss(importDialogCallback);
        }
    }

    @Override
    public void hideProgress() {
        ActivityNav.hideProgress(getContext());
    }

    @Override
    public void showInviteSent() {
        ActivityNav.showToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void notifyBinderUpdated() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        Intent intent = new Intent("com.belrazo.action.ACTION_BINDER_UPDATED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();

        }
        if (chatConfig != null && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }
        updateTabVisibility();
        addExtraTabs();

        if (chatFragment != null) {
            chatFragment.setDelegate(this);
        }
        if (todoFragment != null) {
            Fragment tf = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if (tf instanceof TodoListFragment) {
                ((TodoListFragment)tf).setListener(this);
            }
        }
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ActivityResultHelper.handleResult(getActivity(), this, requestCode, resultCode, data);
        switch (requestCode) {
            // Request 124 returns invitees as an InviteesVO extra, and the presenter invites them.
            case 124:
                if (data != null) {
                    InviteesVO invitees = data.getParcelableExtra(InviteesVO.EXTRA_INVITEES);
                    if (presenter != null)
                        presenter.inviteMembers(invitees);
                }
                break;
            case 132: {
                // Request 132 returns the picked file URIs, read from the intent and uploaded into
                // the folder held in the arguments.
                List<Uri> fileUris = FileTypeUtil.getUrisFromIntent(data);
                Log.d(TAG, "Pick files, {}", fileUris);
                presenter.uploadFiles(fileUris, getBinderFolder());
            }
            break;
            case 135: {
                Uri vcardUri = data.getData();
                // The picked contact's URI is turned into a file path. A null path uploads
                // nothing, and otherwise the file is uploaded under its own name.
                String fileName = ContactSaver.getFilePathFromUri(getActivity(), vcardUri);
                if (fileName != null) {
                    File file = new File(fileName);
                    if (presenter != null) {
                        presenter.uploadFile(getBinderFolder(), fileName, file.getName());
                    }
                }
            }
            break;
            case 2012: {
                // The scanner returns the created file's path in file_name. An empty or missing
                // name uploads nothing.
                String fileName = null;
                if (data != null) {
                    fileName = data.getStringExtra("file_name");
                }
                Log.d(TAG, "Doc Scan file created: " + fileName);
                if (!TextUtils.isEmpty(fileName) && presenter != null) {
                    File newPDFFile = new File(fileName);
                    presenter.uploadPdfFile(getBinderFolder(), newPDFFile.getPath(), newPDFFile.getName());
                }
            }
            break;

            // For request 133, the join_meer_flag extra chooses between joinMeet and
            // startScheduledMeet. Both act on the binder wrapped in arg_meet_from_calendar, and
            // nothing happens when it is missing.
            case 133: {
                Bundle args = data.getExtras();
                boolean joinMeet = data.getBooleanExtra("join_meer_flag", false);
                if (presenter != null) {
                    ChatItemVo userBinderVO = (ChatItemVo) Parcels.unwrap(args.getParcelable("arg_meet_from_calendar"));
                    if (userBinderVO != null) {
                        if (joinMeet)
                            presenter.joinMeet(userBinderVO.getBinder());
                        else
                            presenter.startScheduledMeet(userBinderVO.getBinder());
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchTab(0);
        } else if (checkedId == R.id.btn_files) {
            switchTab(1);
        } else if (checkedId == R.id.btn_todo) {
            switchTab(2);
        } else {
            int count = group.getChildCount();
            int position = 0;
            for (int i = 0;i < count;i ++) {
                RadioButton radioButton = (RadioButton) group.getChildAt(i);
                if (radioButton.isChecked()) {
                    switchTab(position + (Integer) radioButton.getTag());
                    break;
                }
                position ++;
            }
        }
    }

    @Override
    public void onClickPositive(CommonAdapter dlg) {
        super.onClickPositive(dlg);
        // Only the jump_to_target_binder dialog is acted on. The UserBinderVO stored by
        // openTargetBinderAfterCopied is broadcast locally with ACTION_JUMP_TO_BINDER.
        if ("jump_to_target_binder".equals(dlg.getTag())) {
            Parcelable parcelable = dlg.getArguments().getParcelable("UserBinderVO");
            Intent intent = new Intent(AppActions.ACTION_JUMP_TO_BINDER);
            intent.putExtra("UserBinderVO", parcelable);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onClose() {
        closeTodoDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The binder comes from the UserBinderVO argument, so that argument must be present when
        // the fragment is created.
        binder = this.getUserBinderVO().getBinder();
        if (binder != null) {
            AppResources.getAppManager().setCurrentBinder(binder);
        }

        FragmentManager fm = super.getChildFragmentManager();
        // After recreation the child manager already holds the tab fragments. They are picked up
        // by tag so switchTab reuses them instead of adding copies.
        if (savedInstanceState != null) {
            Fragment chatRestoredFragment = fm.findFragmentByTag(getTabTag(0));
            if (chatRestoredFragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) chatRestoredFragment;
            }
            Fragment todoRestoredFragment = fm.findFragmentByTag(getTabTag(2));
            if (todoRestoredFragment instanceof TodoTabFragment) {
                todoFragment = (TodoTabFragment) todoRestoredFragment;
            }
            Fragment fileRestoredFragment = fm.findFragmentByTag(getTabTag(1));
            if (fileRestoredFragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) fileRestoredFragment;
            }
        }
        // The fragment already shown in the container, or null on a fresh start, becomes the one
        // switchTab hides next.
        currentFragment = fm.findFragmentById(R.id.content_container);

        e.a_2.a(this, savedInstanceState);

        Log.i(TAG, "Open binder: {}", binder.getId());

        // The presenter is created here but attached to the view only in onActivityCreated.
        presenter = new ConversationPresenter();
        presenter.initialize(binder);

        // Arguments set the starting tab only on a fresh start, and arg_jump_to_tab wins over the
        // target view id. After recreation they are not read for it.
        if (savedInstanceState == null) {
            if (args.containsKey("arg_jump_to_tab")) {
                mSelectedTab = args.getInt("arg_jump_to_tab");
            } else {
                mSelectedTab = getTargetViewId(); // fetch target view from arguments.
            }
        }

        Log.i(TAG, "onCreate: mSelectedTab={}", mSelectedTab);
        if (args.containsKey("BinderTodoVO")) {
            BinderTodoVO todoVO = (BinderTodoVO) Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (todoVO != null)
                todoToOpen = todoVO.getTodo();
            openTodoDetail = args.getBoolean("arg_open_todo_detail", true);
        }
        NotificationHelper.clearNotificationByBinderId(binder.getId());
        // This lets processEvents and onPlanLimit receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The same presenter is registered again in each onResume.
        PresenterRegistry.register(presenter);
        setHasOptionsMenu(true);
    }

    /** Meets: schedule one with the binder's members; a meet's binder also opens its edit screen. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // String resource ids double as menu item ids, and onOptionsItemSelected compares against
        // them.
        menu.add(Menu.NONE, R.string.Schedule_meet, Menu.NONE, R.string.Schedule_meet);
        menu.add(Menu.NONE, R.string.Meet_now, Menu.NONE, R.string.Meet_now);
        if (binder.isMeet()) {
            menu.add(Menu.NONE, R.string.Edit_meet, Menu.NONE, R.string.Edit_meet);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.Schedule_meet) {
            Bundle args = new Bundle();
            // Schedule meet passes the presenter's conversation items as invitees and this binder
            // as UserBinderVO, with schedule_type 1.
            args.putInt("schedule_type", 1);
            args.putParcelable("invitees", Parcels.wrap(((ConversationPresenter) presenter).getConversationItems()));
            args.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(binder)));
            ChatNavigator.startFragment(getActivity(), com.belrazo.mepsdk.calendar.ScheduleMeetFragment.class, args);
            return true;
        } else if (item.getItemId() == R.string.Edit_meet) {
            ChatNavigator.editMeet(getActivity(), binder);
            return true;
        } else if (item.getItemId() == R.string.Meet_now) {
            ((ConversationPresenter) presenter).startAudioCall(); // this screen's binder only, not every one open
            return true;
        }
        // Other items return false so the activity or other fragments can handle them.
        return false;
    }

    /** The meet the presenter started or joined (MeetManager's) opens in its screen; so does a call, with its peer. */
    @Override
    public void onMeetStarted(String url) {
        ChatNavigator.openMeet(getActivity(), null, null);
    }

    /** Meet now with other than one other member: the member picked from their names is called. */
    @Override
    public void showMemberPicker(ArrayList<com.belrazo.binder.ui.vo.ConversationItem> members) {
        // others and names are filled in the same order and both skip the current user. So the
        // dialog's index which picks the Actor whose name was tapped.
        final List<Actor> others = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (com.belrazo.binder.ui.vo.ConversationItem item : members) {
            Actor member = new Actor();
            // Each member Actor is built with the item's object id as binder id and the item's id
            // as its own id.
            member.setBinderId(item.getObjectId());
            member.setId(item.getItemId());
            if (!member.isMyself()) {
                others.add(member);
                names.add(DisplayNameUtils.getDisplayName(member));
            }
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setItems(names.toArray(new String[0]), (d, which) ->
                        ((ConversationPresenter) presenter).startCallWithMember(others.get(which)))
                .show();
    }

    @Override
    public void onCallStarted(Actor peer) {
        // The started call opens the meet screen with this peer.
        navigateToAudioCall(peer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A phone with no custom theme uses the plain inflater. A tablet, or shouldUseCustomTheme
        // returning true, inflates through an MXTheme wrapper. Since shouldUseCustomTheme returns
        // true here, the themed branch is taken unless a subclass overrides it.
        if (!ImageUtils.isTabletMode(getActivity()) && !shouldUseCustomTheme()) {
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            mRootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme))
                    .inflate(R.layout.fragment_binder, container, false);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        BinderNotifier.getInstance().setActiveBinder(null);
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.cleanup();
        }
        todoToOpen = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Re-registers the presenter each time the fragment resumes, on top of the registration in
        // onCreate.
        PresenterRegistry.register(presenter);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e.a_2.b(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The current binder is set on each start and cleared in onStop, so the app manager points
        // at this binder only while the screen is started.
        if (binder != null) {
            AppResources.getAppManager().setCurrentBinder(binder);
            BinderNotifier.getInstance().setActiveBinder(binder.getId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppResources.getAppManager().setCurrentBinder((Binder3) null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the tab listener are set here because onActivityCreated and restoreSelectedTab
        // use them afterwards.
        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTab = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTab = (RadioButton) view.findViewById(R.id.btn_files);
        todoTab = (RadioButton) view.findViewById(R.id.btn_todo);
        tabGroup.setOnCheckedChangeListener(this);
        contentView = view.findViewById(R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only vertical moves of the content view are reported, and only when BinderAccess
                // has a listener. It receives the new top relative to the parent and the view's y
                // position on screen.
                if (top != oldTop) {
                    if (BinderAccess.getContentLayoutListener() != null) {
                        int[] contentLocation = new int[2];
                        contentView.getLocationOnScreen(contentLocation);
                        BinderAccess.getContentLayoutListener().onContentLayoutChanged(top, contentLocation[1]);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe
    public void processEvents(BinderActionEvent event) {
        // Every BinderActionEvent rebinds the screen through setBinder, replacing the presenter.
        // For CREATE_WHITEBOARD the new presenter then creates a screen-sized whiteboard in the
        // event's folder with the event's title.
        this.setBinder(event.getBinder());
        if (event.getActionType() == BinderActionEvent.BinderActionType.CREATE_WHITEBOARD && presenter != null) {
            int[] whiteboardSize = ImageUtils.getScreenSize(AppResources.getAppContext());
            presenter.createWhiteboardFile(event.getFolder(), whiteboardSize[0], whiteboardSize[1], event.getTitle());
        }
    }

    /** An upload a plan limit stopped (PlanLimits' events 190 and 191) is told in the file import screen's words. */
    @Subscribe
    public void onPlanLimit(BinderEvent event) {
        if (event.getType() == 190 || event.getType() == 191) {
            // Only event types 190 and 191 show the over-limit alert; other BinderEvents are
            // ignored here.
            MXAlertDialog.show(getActivity(), getString(R.string.The_files_are_over_your_plan_s_limit), null);
        }
    }

    @Override
    public void onTodoEnabled(boolean enabled) {
        todoEnabled = binder.isPersonal() ? false : enabled && FeatureFlags.getInstance().isEnabled(R.bool.enable_todo);
        updateTabVisibility();
    }

    @Override
    public void onInviteFailed(int errorCode, String message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mSelectedTab == 0) {
            if (chatFragment != null) {
                handled = chatFragment.handleBackPressed();
            }
        } else if (mSelectedTab == 1) {
            if (filesFragment != null) {
                handled = filesFragment.handleBackPressed();
            }
        }
        Fragment fragment = FragmentUtil.findFragment(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (fragment != null && !fragment.isHidden()) {
            FragmentUtil.hideFragment(getChildFragmentManager(), fragment, R.anim.push_bottom_out);
            return true;
        } else {
            return handled;
        }
    }

    @Override
    public void onTabsChanged(boolean enabled) {
        if (!enabled) {
            if (chatConfig != null) {
                chatConfig.isTabsEnabled();
            }
        }
    }

    // msg.arg1 tells which media action produced msg.obj.
    private void handleMediaMessage(Message msg) {
        // Only messages with what 1012 and a data bundle are handled. arg1 2 means picked photos,
        // 4 a picked video, 8 a location, 1 or 6 a taken photo, and 5 a taken video. Other values
        // are ignored.
        if (msg.what == 1012
                && msg.getData() != null) {
            int mediaAction = msg.arg1;
            switch (mediaAction) {
                case 2: {
                    @SuppressWarnings("unchecked")
                    List<CreateFileInfo.ImageCreateInfo> pics = (List<CreateFileInfo.ImageCreateInfo>) msg.obj;
                    onPickPhotos(pics);
                }
                break;
                case 4: {
                    CreateFileInfo.VideoCreateInfo video = (CreateFileInfo.VideoCreateInfo) msg.obj;
                    onPickVideos(video);
                }
                break;
                case 8: {
                    CreateFileInfo.ImageCreateInfo location = (CreateFileInfo.ImageCreateInfo) msg.obj;
                    onGeoLocation(location);
                }
                break;
                case 1:
                case 6: {
                    CreateFileInfo.ImageCreateInfo pic = (CreateFileInfo.ImageCreateInfo) msg.obj;
                    onTakePhoto(pic);
                }
                break;
                case 5: {
                    CreateFileInfo.VideoCreateInfo video = (CreateFileInfo.VideoCreateInfo) msg.obj;
                    onTakeVideo(video);
                }
                break;
            }
        }
    }

    /**
     * A flow wrapping a Binder3 is opened as a meeting, with this fragment as the result target.
     * Any other flow opens through ChatNavigator.openFlow with file opening off.
     */
    public void openFlowDetail(BinderFlow flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);
        if (flow.getFlowObject() instanceof Binder3) {
            // a meet's details: the meet started there, or going on, comes back (133) to be started or joined
            MeetingUtils.openMeetingFromCalendar(getContext(), this, (Binder3) flow.getFlowObject());
            return;
        }
        ChatNavigator.openFlow(getContext(), flow, false);
    }

    @Override
    public void openFile(BinderFile binderFile) {
        // The file opens in its binder only when it has an actor whose id is "0". Other files, and
        // a null file, are ignored here.
        if (binderFile != null && binderFile.getActor() != null && "0".equals(binderFile.getActor().getId())) {
            Binder2 vo = new Binder2();
            vo.setBinderId(binder.getId());
            ChatNavigator.openInBinder(getActivity(), vo, binderFile);
        }
    }

    @Override
    public void openAttachment(Attachment attachment) {
        // The attachment opens in a Binder2 that carries only this binder's id.
        Binder2 vo = new Binder2();
        vo.setBinderId(binder.getId());
        ChatNavigator.openInBinder(getActivity(), vo, attachment);
    }

    @Override
    public void onAction(View.OnClickListener mOnClickListener, int position, View view, Bundle args) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }
        // The old BinderFolderVO is removed first, so an action without a folder does not reuse
        // the previous one.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(args);
        BinderEntity folder = getBinderFolder();

        if (120 == position) {
            openBinderSelect();
        } else if (320 == position) {
            takePhoto();
        } else if (330 == position) {
            takeVideo();
        } else if (300 == position) {
            pickPhotos(!FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (310 == position) {
            pickVideos();
        } else if (70 == position) {
            // REQUEST_FROM decides the folder: CHAT creates the whiteboard with no folder, FILES
            // creates it in the current folder, and any other value creates nothing.
            String requestFrom = args.getString("REQUEST_FROM");
            // Create a default whiteboard name.
            String whiteboardName = AppResources.getString(R.string.Whiteboard)
                    + "_" + NameGenerator.getDeviceName(getActivity());
            // The screen size gives the whiteboard's width and height. The name joins the
            // Whiteboard string and the device name with an underscore.
            int[] whiteboardSize = ImageUtils.getScreenSize(getActivity().getApplication());

            if (presenter != null) {
                if ("CHAT".equals(requestFrom)) {
                    presenter.createWhiteboardFile(null, whiteboardSize[0], whiteboardSize[1], whiteboardName);
                } else if ("FILES".equals(requestFrom)) {
                    presenter.createWhiteboardFile(folder, whiteboardSize[0], whiteboardSize[1], whiteboardName);
                }
            }
        } else if (60 == position) {
            String request = args.getString("REQUEST_FROM");
            // The web note editor opens for result 300, with no folder from chat and with the
            // current folder from files; other requests open nothing.
            if ("CHAT".equals(request)) {
                WEditorFragment.showForResult(getActivity(), getHostFragment(), 300,
                        null, binder);
            } else if ("FILES".equals(request)) {
                WEditorFragment.showForResult(getActivity(), getHostFragment(), 300,
                        folder, binder);
            }
        } else if (130 == position) {
            // Tracks the agent action and opens AgentFragment in a container activity with this
            // binder's id.
            AgentTracker.track(145);
            Bundle agentArgs = new Bundle();
            agentArgs.putString("binder_id", binder.getId()); // the files are imported into this screen's binder
            ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(2), AgentFragment.class.getName(), agentArgs);
        } else if (40 == position) {
            openLocalStorage();
        } else if (80 == position) {
            String request = args.getString("REQUEST_FROM");
            if ("CHAT".equals(request)) {
                WebClipHelper.startWebClip(binder, null);
            } else if ("FILES".equals(request)) {
                WebClipHelper.startWebClip(binder, folder);
            }
        } else if (500 == position) {
            // The presenter may take over the more-files action. When it returns false,
            // AddFileFragment opens with the action's args.
            if (!presenter.handleMoreFilesAction(getActivity(), folder)) {
                ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8), AddFileFragment.class.getName(), args);
            }
        } else if (110 == position) {
            // A location handler registered with BinderAccess shares the location itself. Without
            // one, or without a binder, the in-app location picker opens after a permission check.
            if (BinderAccess.getLocationHandler() != null && binder != null) {
                BinderAccess.getLocationHandler().shareLocation(binder.getId(), null);
            } else {
                openLocation();
            }
        } else if (90 == position) {
            Bundle bundle = new Bundle();
            bundle.putAll(getArguments());
            ActivityNav.navigate(getActivity(), MXStackActivity.class, TodoCreateFragment.class.getName(), bundle, TodoCreateFragment.REQUEST_CODE);
        } else if (50 == position) {
            startBinderClip();
        } else if (0 == position) {
            // Position 0 opens the files tab's add menu only once that tab has been created.
            if (filesFragment != null) {
                filesFragment.openAddMenu();
            }
        } else if (100 == position) {
            openLocalContact();
        } else if (10 == position) {
            scanDoc();
        } else if (24 == position) {
            // Clears tag_key_2 on the clicked view before passing the click on to the given
            // listener.
            view.setTag(R.id.tag_key_2, null);
            if (mOnClickListener != null) {
                mOnClickListener.onClick(view);
            }
        } else {
            // Any other position goes to the active app state's ActionHandler, with the downloads
            // path, the REQUEST_FROM value and flattened set to false. The folder is added only
            // for FILES requests, and without an active state or handler the action is dropped.
            AppState activeAppState = AppResources.getAppManager().getActiveState();
            if (activeAppState != null) {
                ActionHandler actionHandler = activeAppState.getActionHandler();
                if (actionHandler != null) {
                    Bundle actionArgs = new Bundle();
                    actionArgs.putString("downloads", AppResources.getAppManager().getDownloadsPath());
                    String request = args.getString("REQUEST_FROM");
                    actionArgs.putString("REQUEST_FROM", request);
                    actionArgs.putBoolean("flattened", false);

                    if (!"CHAT".equals(request) && "FILES".equals(request)) {
                        actionArgs.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    actionHandler.handle(getActivity(), position, actionArgs);
                }
            }
        }
    }

    /**
     * Gives the tag switchTab uses to find a tab fragment; it must match the class simple name
     * used when the fragment is added. An extra tab uses its fragment's class simple name, and the
     * result is null when the button has no ChatTab.
     */
    private String getTabTag(final int position) {
        String tag = null;
        switch (position) {
            case 0: {
                tag = ChatFragment.class.getSimpleName();
            }
            break;
            case 1: {
                tag = FilesFragment.class.getSimpleName();
            }
            break;
            case 2: {
                tag = TodoTabFragment.class.getSimpleName();
            }
            break;
            default: {
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(position);
                if (tabButton != null && tabButton.getTag(R.id.tag_key_1) != null && tabButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab tab = (ChatController.ChatTab) tabButton.getTag(R.id.tag_key_1);
                    tag = tab.getFragment().getClass().getSimpleName();
                }
            }
        }
        return tag;
    }

    private void onPickVideos(CreateFileInfo.VideoCreateInfo video) {
        if (video == null) {
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");

        String requestFrom = getRequestFrom();
        BinderEntity folder = null;
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        // A video with only a content URI is first copied into the client cache path. The path
        // then replaces the URI, so the presenter reads a local file.
        if (TextUtils.isEmpty(video.path) && video.uri != null) {
            video.path = MediaCopier.copyToLocal(getContext(), video.uri, BinderClient.getInstance().getCachePath()).getAbsolutePath();
            video.uri = null;
        }

        if (presenter != null) {
            presenter.createVideoFile(video, folder);
        }
    }

    private void onTakeVideo(CreateFileInfo.VideoCreateInfo video) {
        // The open-camera mark set in takeVideo is cleared before the null check, so a missing
        // video still resets it.
        ImageUtils.setCameraOpen(false, getActivity());
        if (video == null) {
            return;
        }
        Log.d(TAG, "onTakeVideo() succeed");

        String requestFrom = getRequestFrom();
        BinderEntity folder = null;
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        if (TextUtils.isEmpty(video.path) && video.uri != null) {
            video.path = MediaCopier.copyToLocal(getContext(), video.uri, BinderClient.getInstance().getCachePath()).getAbsolutePath();
            video.uri = null;
        }
        if (presenter != null) {
            presenter.createVideoFile(video, folder);
        }
    }

    @Override
    public void onChatDeleted() {
        // A delete listener on the chat controller takes over when one is set. Otherwise the
        // activity is finished, if it is still valid.
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (!ImageUtils.isActivityInvalid(getActivity())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void showImportingDialog() {
        // The same callback is reused while the alert is up, so dismissImportingDialog closes the
        // alert that was shown.
        if (null == importDialogCallback) {
            importDialogCallback = new MXAlertDialog.Callback() {
                @Override
                public void onDismiss() {
                    importDialogCallback = null;
                }
            };
        }
        MXAlertDialog.show(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), importDialogCallback);
    }

    @Override
    public void openEntityOrTodo(final ImageEntity entity, final boolean allowFileOpen) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(entity));
        } else {
            openEntityInternal(entity, allowFileOpen);
        }
    }

    private void onTakePhoto(CreateFileInfo.ImageCreateInfo pic) {
        // Clears the open-camera mark set in takePhoto even when no picture came back. Otherwise
        // uploads the photo, into the folder only for FILES requests.
        ImageUtils.setCameraOpen(false, getActivity());
        if (pic == null) {
            return;
        }
        Log.d(TAG, "onTakePhoto() succeed");

        String requestFrom = getRequestFrom();
        BinderEntity folder = null;
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        if (presenter != null) {
            presenter.createImageFile(pic, folder);
        }
    }

    public boolean openEntityInChat(ImageEntity entity) {
        return openEntityInternal(entity, false);
    }

    public boolean openEntityInternal(ImageEntity entity, boolean allowFileOpen) {
        // Posts event 108 with the entity and arg_start_from_tag 2. Then a ChatSession opens in
        // FlowTodoFragment and a BinderFlow in the flow screen, while other entity types get only
        // the event. Returns false in every case.
        BinderEvent event = new BinderEvent(108);
        event.setEntity(entity);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        event.setExtras(bundle);
        BinderEventBus.getInstance().post(event);

        bundle = new Bundle();
        if (entity instanceof ChatSession) {
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.setTodo((ChatSession) entity);
            bundle.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
            bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
            ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8),
                    FlowTodoFragment.class.getName(), bundle, FlowTodoFragment.REQUEST_CODE);
        } else if (entity instanceof BinderFlow) {
            BinderFlowVO binderFlowVO = new BinderFlowVO();
            BinderFlow flow = (BinderFlow) entity;
            binderFlowVO.setFlow(flow);
            bundle.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
            ChatNavigator.openFlow(getActivity(), flow, false, allowFileOpen);
        }
        return false;
    }

    @Override
    public void openTodoDetail(ChatSession chatSession) {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", chatSession.getId());
        bundle.putString("todo_object_id", chatSession.getObjectId());
        bundle.putString("binder_id", chatSession.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8),
                TodoDetailFragment.class.getName(), bundle);
    }

    @Override
    public void scrollToTodoIfInBinder(ChatSession todo) {
        if (todo == null || binder == null || !todo.getBinderId().equals(binder.getId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        openEntityInChat(todo);
    }

    @Override
    public void showStarting() {
        ProgressHelper.show(getActivity(), AppResources.getString(R.string.Starting));
    }

    @Override
    public void onEntityClick(ImageEntity entity) {
        // Clicks allow file opening, unlike openEntityInChat.
        openEntityOrTodo(entity, true);
    }


    @Override
    public void onEntityUpdated(Binder2 vo) {

    }

    @Override
    public void onChatSessionUpdated(ChatSession todo) {

    }

    /** Asks for the email addresses (comma separated) of the people to invite. */
    @Override
    public void onAddMembers(BinderObject binderObject) {
        final EditText emails = new EditText(getActivity());
        emails.setId(R.id.et_invite_emails);
        emails.setHint(R.string.Emails_comma_separated);
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.Add_Members)
                .setView(emails)
                .setPositiveButton(R.string.Invite, (d, which) -> {
                    InviteesVO invitees = new InviteesVO();
                    // The input is trimmed and split on commas with any spaces around them.
                    // Example: "first , second" gives "first" and "second".
                    invitees.setEmails(Arrays.asList(emails.getText().toString().trim().split("\\s*,\\s*")));
                    if (presenter != null) {
                        presenter.inviteMembers(invitees);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    @Override
    public void onItemsUpdated(ArrayList<ConversationItemVO> items) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void openSubItemById(String type, long sequence) {
        if (sequence == -1) {
            sequence = getArguments().getLong("feed_sequence", -1L);
            type = getArguments().getString("type", "");
        }
        if (sequence == -1 || TextUtils.isEmpty(type)) return;
        if (type.equals("flow")) {
            presenter.fetchEntityBySequence("flow", sequence);
        } else if (type.equals("todo")) {
            presenter.fetchEntityBySequence("todo", sequence);
        } else if (type.equals("feed")) {
            presenter.fetchEntityBySequence("feed", sequence);
        } else if (type.equals("page")) {
            presenter.fetchEntityBySequence("page", sequence);
        }
    }

    @Override
    public void setTitle(String title) {
        // Skipped when no activity is attached.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** The title follows the binder's name. */
    @Override
    public void refreshBinderInfo() {
        setTitle(BinderUtils.getTitle(binder.getBinderObject()));
    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public void handleMessage(Message msg) {
        // Media results delivered as messages are routed to handleMediaMessage.
        handleMediaMessage(msg);
    }

    private void onGeoLocation(CreateFileInfo.ImageCreateInfo location) {
        Log.d(TAG, "onGeoLocation()");
        if (location == null) {
            Log.e(TAG, "Invalid parameters location=" + location);
            return;
        }
        String requestFrom = getRequestFrom();
        BinderEntity folder = null;
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        // The address is formatted from the location before upload, and the folder is used only
        // for FILES requests.
        String locaionAddress = AddressHelper.formatAddress(location, getActivity());
        if (presenter != null) {
            presenter.createLocationFile(location, folder, locaionAddress);
        }
    }

    @Override
    public void navigateToAudioCall(Actor actor) {
        // Opens the meet screen with no Meet and the peer wrapped as UserImpl under
        // call_peer_user. A null actor is logged and nothing opens.
        if (actor == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(actor));
        ChatNavigator.openMeet((Context) getActivity(), (Meet) null, args);
    }

    @Override
    public void openChatDetail(String chatId) {
        Bundle bundle = new Bundle();
        ChatNavigator.openBundle(getContext(), bundle);
    }

    @Override
    public void postFeedEvent(Feed feed) {
        // A null feed posts nothing; otherwise event 128 carries it, as a non-numeric openFeed
        // does.
        if (feed != null) {
            BinderEvent binderEvent = new BinderEvent(feed, 128);
            BinderEventBus.getInstance().post(binderEvent);
        }
    }

    @Override
    public void openFlow(BinderFlow flow) {
        openFlowDetail(flow);
    }

    @Override
    public void onFileError(int code, String message) {
        // Code 2050 shows the file_not_support message and 2040 the malware_detected message;
        // other codes show nothing.
        if (code == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        } else if (code == 2040) {
            MXAlertDialog.show(getContext(), getString(R.string.malware_detected), null);
        }
    }

    @Override
    public void onToggleFlag(boolean enabled) {

    }

    @Override
    public void onToggleFlagAlt(boolean enabled) {

    }

    @Override
    public void onPageChanged(int newPageIndex) {

    }

    /**
     * An overridable hook read by onCreateView. It returns true here, so the themed inflater is
     * used on phones too.
     */
    protected boolean shouldUseCustomTheme() {
        return true;
    }
}
