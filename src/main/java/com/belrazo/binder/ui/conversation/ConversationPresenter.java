/*
 * Drives a conversation screen for one binder. initialize builds a BinderObject model from the
 * binder id, plus an interactor that reports back through the listener callbacks in this class, a
 * content creator and a sub-file subscriber; onViewCreated then looks up a chat controller
 * registered under the binder id and starts loading. Interactor callbacks for load, member and
 * up-to-date changes keep the cached member list and the peer member current, refresh the view and
 * recompute the call button. File creation first asks findNextFileName for a name that is unique
 * among the entity's files, then hands off to the content creator; when a chat controller listener
 * is registered, uploads go to it instead. Batch uploads share pendingUploadCount, which is set to
 * the batch size and counted down as files finish, are skipped or fail, and the importing dialog
 * closes when it reaches zero.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.common.event.BinderActionEvent;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.common.file.LocalFileInfo;
import com.belrazo.binder.core.media.CreateFileInfo.ImageCreateInfo;
import com.belrazo.binder.core.media.CreateFileInfo.VideoCreateInfo;
import com.belrazo.binder.common.mvp.AbstractPresenter;
import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ChatContentCreator;
import com.belrazo.binder.auth.ChatContentCreatorImpl;
import com.belrazo.binder.auth.FileImporter;
import com.belrazo.binder.auth.FileImporterImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.data.util.FileSyncHelper;
import com.belrazo.binder.data.util.MemberFilter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.ImageEntity;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.support.BinderContext;
import com.belrazo.binder.support.FeatureConfig;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.FileTypeUtil;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.binder.ui.util.ProgressWaiter;
import com.belrazo.binder.ui.util.UiHelper;
import com.belrazo.binder.ui.util.UriUtil;
import com.belrazo.binder.ui.vo.ChatItem;
import com.belrazo.binder.ui.vo.ConversationItem;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The presenter for the {@link ConversationView}.
 */
public class ConversationPresenter extends AbstractPresenter<ConversationView, UserBinder> implements
        BinderEventListener, BinderInteractor.BinderInteractorListener {
    private static final String TAG = ConversationPresenter.class.getSimpleName();

    //the binder object
    private UserBinder binder;

    //the binder model object
    private BinderObject binderModel;

    //the binder interactor object
    private BinderInteractor binderInteractor;

    //the members in the binder
    private List<Actor> members;
    //the other member in a one-on-one binder
    private Actor peerMember;
    /**
     * Looked up from ActionListenerManager in onViewCreated and may stay null; when null, uploads,
     * more-files actions and member-change events are handled inside this presenter only.
     */
    private ChatControllerImpl chatController;
    /**
     * Files of the current upload batch not yet settled. uploadFilePaths and uploadLocalUris set
     * it to the batch size; each file's skip, success or error branch decrements it, and the
     * dialog closes once it is at or below zero. Example: three paths with one missing on disk
     * gives 3, then 2 at once, then 1 and 0 as the other two creations complete.
     */
    private int pendingUploadCount = 0;
    /**
     * Initialized with binderModel in initialize and set to null in cleanup; the async callbacks
     * check it for null, so a name lookup that returns after cleanup creates nothing.
     */
    private ChatContentCreator fileCreator;
    /**
     * Flag map read by isBinderOptionsShown and isStartMeetFromBinderEnabled, where the value "1"
     * means on; a null map or a missing key also counts as on.
     */
    private Map<String, String> settings;
    /**
     * Subscribed to binderModel in initialize; findNextFileName lists the entity's existing files
     * through it, and once cleanup has nulled it, every name lookup yields null.
     */
    private SubFileSubscriber subFileSubscriber;
    /**
     * Created only when the up-to-date check fails with no connection; stopped and cleared once it
     * reports 1, or in cleanup.
     */
    private ProgressWaiter progressWaiter;

    /**
     * Check the call button status.
     */
    private void updateCallButton() {
        // The rules are applied in order: without a model, interactor or view nothing changes; a
        // locked binder is disabled; exactly one member left after MemberFilter is disabled; a
        // one-on-one binder is enabled only with a peer that has a unique id and the start-meet
        // flag on; any other binder is enabled only when BinderUtils allows a meet and the flag is
        // on.
        if (binderModel == null || binderInteractor == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }

        // Check Call button
        if (mView == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }
        // a locked binder doesn't allow starting a call
        if (isBinderLocked()) {
            mView.setCallButtonEnabled(false);
        } else {
            // A null member cache, for example before fetchMembers in onBinderLoaded has returned,
            // is treated like a count other than one, so the one-on-one and meet checks still
            // decide.
            if (members == null || MemberFilter.filter(members).size() != 1) {
                if (binderModel.isOneOnOne()) {
                    if (peerMember == null || TextUtils.isEmpty(peerMember.getUniqueId())) {
                        mView.setCallButtonEnabled(false);
                    } else {
                        mView.setCallButtonEnabled(isStartMeetFromBinderEnabled());
                    }
                } else if (BinderUtils.canStartMeet(binderModel) && isStartMeetFromBinderEnabled()) {
                    mView.setCallButtonEnabled(true);
                } else {
                    mView.setCallButtonEnabled(false);
                }
            } else {
                mView.setCallButtonEnabled(false);
            }
        }
    }

    private boolean isBinderOptionsShown() {
        // The options are shown unless the map holds the key with a value other than "1". Example:
        // {"Show_Binder_Options":"0"} hides them, and an empty map shows them.
        if (settings == null || !settings.containsKey("Show_Binder_Options") ||
                settings.get("Show_Binder_Options").equals("1"))
            return true;
        return false;
    }

    private boolean isStartMeetFromBinderEnabled() {
        // Same rule as isBinderOptionsShown, applied to the key that gates starting a meet or call
        // from this binder.
        if (settings == null || !settings.containsKey("Start_Meet_From_Binder") ||
                settings.get("Start_Meet_From_Binder").equals("1"))
            return true;
        return false;
    }

    /**
     * Load the binder.
     */
    private void loadBinder() {
        // Does nothing before initialize or after cleanup; the outcome arrives through the
        // listener callbacks that initialize registered on the interactor.
        if (binderInteractor != null) {
            binderInteractor.loadBinder(binder, null);
        }
    }

    /**
     * Returns null only before initialize has created the model. Otherwise it returns one ChatItem
     * per member from getMembers(true), copying only the object id and id; this is the list given
     * to the member picker.
     */
    public ArrayList<ConversationItem> getConversationItems() {
        if (binderModel == null) {
            return null;
        }
        List<Actor> members = binderModel.getMembers(true);
        ArrayList<ConversationItem> items = new ArrayList<>();
        for (Actor member : members) {
            ConversationItem item = new ChatItem();
            item.setObjectId(member.getObjectId());
            item.setId(member.getId());
            items.add(item);
        }
        return items;
    }

    /**
     * Called once from initialize. A subclass in this package can override it to supply another
     * interactor.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Start an audio call.
     */
    public void startAudioCall() {
        // Only a binder with exactly two members is called directly; any other count opens the
        // member picker. For two members the loop looks for pending members, which force the
        // picker, and takes the first non-self member as peer when none is set yet. Then it either
        // places a direct call when calls are enabled, or starts a meet and invites the peer.
        Log.d(TAG, "startAudioCall: begin");
        if (binderModel != null) {
            if (binderModel.getMemberCount() == 2) {
                boolean isAnyCheckFailed = false;
                List<Actor> members = binderModel.getMembers(true);
                if (members != null) {
                    for (Actor member : members) {
                        if (member.isPending()) {
                            isAnyCheckFailed = true;
                            continue;
                        }
                        // An existing peerMember, such as the one set in onBinderLoaded, is kept;
                        // a new peer is taken only while none is set.
                        if (member.isMyself() || peerMember != null) {
                            continue;
                        }
                        peerMember = member;
                    }
                }
                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);
                // A pending member or a missing peer means no direct call can be placed, so the
                // user picks from all members instead; mView is not null-checked on this branch.
                if (peerMember == null || isAnyCheckFailed) {
                    mView.showMemberPicker(getConversationItems());
                } else {
                    // Calls enabled: a one-to-one call to the peer, passing this binder in the
                    // options so the call is tied to it.
                    if (FeatureConfig.isCallEnabled()) {
                        mView.showConnecting();
                        MeetManager mingleService = MeetManager.getInstance();
                        CallConfig.CallOptions options = new CallConfig.CallOptions();
                        options.binder = binder;
                        mingleService.startCall(null, new UserImpl(peerMember),
                                options, new ApiCallback<CallSession>() {
                                    @Override
                                    public void onCompleted(CallSession session) {
                                        // The session is stored before the view check, so it is
                                        // kept even when the view has gone while the call was
                                        // connecting.
                                        CallSessionManager.getInstance().setSession(session);
                                        if (mView != null) {
                                            mView.onCallStarted(peerMember);
                                            mView.hideProgress();
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        if (mView != null) {
                                            mView.onCallFailed();
                                            mView.hideProgress();
                                        }
                                    }
                                });
                    } else {
                        // Calls disabled: a meet titled with the current user's name is started,
                        // and the peer is invited only from onStarted, after the meet exists.
                        if (mView != null) {
                            mView.showStarting();
                        }
                        String title = AppResources.getString(R.string._Meet,
                                SessionImpl.getInstance().getCurrentUser().getName());
                        MeetManager.getInstance().startMeet(title, null, new MeetManager.MeetLoadFailureListener() {

                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onStarted(String url) {
                                InviteesVO invitees = new InviteesVO();
                                List<String> emails = new ArrayList<>();
                                emails.add(peerMember.getEmail());
                                invitees.setEmails(emails);
                                if (emails.isEmpty()) {
                                    List<String> openIDs = new ArrayList<>();
                                    openIDs.add(peerMember.getUniqueId());
                                    invitees.setUniqueIds(openIDs);
                                }
                                // The invitee lists are passed on as built here; the two null
                                // arguments are passed through to MeetManager and not used in this
                                // class.
                                MeetManager.getInstance().inviteToMeet(invitees, null, null);
                                if (mView != null) {
                                    mView.onMeetStarted(url);
                                    mView.hideProgress();
                                }
                            }
                        });
                    }
                }
            } else {
                mView.showMemberPicker(getConversationItems());
            }
        }
        Log.d(TAG, "startAudioCall: end");
    }

    @Override
    public void cleanup() {
        // Every helper is stopped and then nulled, so callbacks that arrive later find nothing to
        // act on. The counter is reset so the next batch starts from zero, and unregistering stops
        // BinderEventBus events from reaching this presenter.
        super.cleanup();

        // Cleared so that a later startAudioCall on this presenter picks the peer again from the
        // members.
        peerMember = null;

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        fileCreator = null;

        if (subFileSubscriber != null) {
            subFileSubscriber.cleanup();
            subFileSubscriber = null;
        }

        pendingUploadCount = 0;

        if (progressWaiter != null) {
            progressWaiter.stop();
            progressWaiter = null;
        }

        BinderEventBus.getInstance().unregister(this);
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            mView.refreshBinderInfo();
        }
    }

    private void startMeetForBinder(UserBinder binder) {
        // Starts a meet tied to this binder. The progress shown here is hidden on both outcomes,
        // and on success the view also receives the meet URL.
        if (this.mView != null) {
            this.mView.showStarting();
        }
        MeetManager mingleService = MeetManager.getInstance();
        mingleService.startBinderMeet(binder, null, new MeetManager.MeetLoadFailureListener() {
            @Override
            public void onStarted(String url) {
                if (mView != null) {
                    mView.onMeetStarted(url);
                    mView.hideProgress();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        }, null);
    }


    @Override
    public void onBinderMembersUpdated(List<Actor> members) {
        // The cached members list is not changed here. The call button is recomputed only when the
        // updated list contains the current user, and the whole list is sent to a registered
        // chat-controller listener as UPDATED entries.
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            for (Actor member : members) {
                if (member.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }
        if (chatController != null &&
                chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> infos = buildMemberChangeEvents(members, ChangedChatMemberInfo.ChangedStatus.UPDATED);
            // The listener gets a new list built from the interactor's list, so it can keep it.
            chatController.getOnMembersChangedEventListener().onEvent(infos);
        }
    }

    @Override
    public void onBinderMembersCreated(List<Actor> members) {
        // Appends the created members to the cache, sends them to a registered listener as JOINED,
        // then refreshes the call button and the member count from the updated cache.
        Log.d(TAG, "onBinderMembersCreated");
        // The fetch started in onBinderLoaded may not have returned yet, so the cache can still be
        // null when this event arrives.
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);

        if (chatController != null &&
                chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> infos = buildMemberChangeEvents(members, ChangedChatMemberInfo.ChangedStatus.JOINED);
            chatController.getOnMembersChangedEventListener().onEvent(infos);
        }

        if (mView != null) {
            updateCallButton();
            mView.setMemberCount(this.members.size());
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");

        if (mView != null) {
            mView.notifyBinderUpdated();
        }
    }

    @Override
    public void onBinderMembersDeleted(List<Actor> members) {
        // Removes the deleted members from the cache, sends them to a registered listener as LEFT,
        // clears the peer in a private chat that falls below two members, then refreshes the call
        // button and the count.
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        // For each cached member, every deleted member is compared by id; removal goes through the
        // outer iterator so the cache can change while it is being walked. Example: cache [A, B,
        // C] with deleted [B] leaves [A, C].
        Iterator<Actor> it = this.members.iterator();
        while (it.hasNext()) {
            Actor cachedMember = it.next();
            Iterator<Actor> deletedIt = members.iterator();
            while (deletedIt.hasNext()) {
                Actor deletedMember = deletedIt.next();
                if (cachedMember.getId().equals(deletedMember.getId())) {
                    it.remove();
                }
            }
        }

        if (chatController != null &&
                chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> infos = buildMemberChangeEvents(members, ChangedChatMemberInfo.ChangedStatus.LEFT);
            chatController.getOnMembersChangedEventListener().onEvent(infos);
        }

        // A private chat with zero or one cached member has no peer, so updateCallButton below no
        // longer finds one.
        if (binder != null &&
                binder.isPrivateChat() && this.members.size() < 2) {
            peerMember = null;
        }

        if (mView != null) {
            updateCallButton();
            mView.setMemberCount(this.members.size());
        }
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {
        // Code 406 makes the view reload its binder state; every other code is only logged.
        Log.d(TAG, "onBinderLoadError, code={}, msg={}", errorCode, errorMsg);

        if (errorCode == 406) {
            if (mView != null) {
                mView.notifyBinderUpdated();
            }
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        Log.d(TAG, "onBinderLoadFailed, code={}, msg={}", errorCode, errorMsg);
    }

    @Override
    public void onRefreshContentEvent(BinderEvent event) {
        if (mView != null) {
            mView.refreshContent();
        }
    }

    @Override
    public void onResetContentEvent(BinderEvent event) {
        if (mView != null) {
            mView.resetContent();
        }
    }

    @Override
    public void startScheduledMeet(UserBinder binder) {
        // Does nothing while any meet is running, or when the binder is null or not a meet. A meet
        // already in progress is joined; otherwise a new binder meet is started. The peer looked
        // up before that is only logged.
        if (MeetManager.isMeetStarted()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        if (binder.isMeetInProgress()) {
            joinMeet(binder);
        } else {
            Actor peer = BinderUtils.getPeerMember(binder);
            Log.d(TAG, "startScheduledMeet: peer={}", peer);
            startMeetForBinder(binder);
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        // Order matters. binderModel must carry the binder id before fileCreator.init and
        // subFileSubscriber.subscribe receive it, and the interactor's listener must be set before
        // onViewCreated calls loadBinder. binder must be non-null, because its id is read right
        // away.
        BinderEventBus.getInstance().register(this);
        ConversationState.clear();
        this.binder = binder;
        binderModel = new BinderObject();
        binderModel.setBinderId(this.binder.getBinderId());
        binderInteractor = createBinderInteractor();
        binderInteractor.setListener(this);
        fileCreator = new ChatContentCreatorImpl();
        fileCreator.init(binderModel);
        subFileSubscriber = new SubFileSubscriberImpl();
        subFileSubscriber.subscribe(binderModel, null, null);
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        // Feeds are refreshed with the arguments null and -1. Group features are enabled only when
        // the user has a group and the model is not restricted.
        if (mView != null) {
            mView.refreshFeeds(null, -1L);
            mView.setGroupFeaturesEnabled(CoreSession.getInstance().getGroupManager().hasGroup()
                    && !BinderUtils.isRestricted(binderModel));
        }
    }

    @Override
    public void onBinderLoaded(boolean isRefresh) {
        Log.d(TAG, "The binder was loaded: {}" + binder.getBinderId());

        // find the peer member in a one-on-one binder
        if (binderModel.isOneOnOne()) {
            // The first non-self member becomes the peer; any earlier peer is replaced on each
            // load of a one-on-one binder.
            for (Actor member : binderModel.getMembers()) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }

        // The view is set up and the call button computed here with the current member cache,
        // before the fetch below returns; the button is computed again in the fetch callback.
        if (mView != null) {
            mView.setTitle(BinderUtils.getTitle(binderModel));
            mView.onViewReady();
            mView.onReady();
            mView.refreshBinderInfo();
            mView.invalidateMenu();
            mView.setBinderOptionsVisible(isBinderOptionsShown());
            mView.onTodoEnabled(CoreSession.getInstance().getOrgManager().getOrganization().isTodoShown());
            mView.hideProgress();
            updateCallButton();
            mView.setGroupFeaturesEnabled(CoreSession.getInstance().getGroupManager().hasGroup()
                    && !BinderUtils.isRestricted(binderModel));
        }

        // The fetched list replaces the whole member cache. Errors are ignored and the previous
        // cache is left as it was.
        binderInteractor.fetchMembers(new ResultCallback<List<Actor>>() {

            @Override
            public void onCompleted(List<Actor> data) {
                members = data;
                updateCallButton();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onBinderInfoUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.refreshBinderInfo();
        }
    }

    void startCallWithMember(final Actor member) {
        // The same direct-call flow as startAudioCall, but with the member chosen by the caller.
        // Member count, pending state and whether calls are enabled are not checked.
        if (mView != null) {
            mView.showConnecting();
        }

        MeetManager mingleService = MeetManager.getInstance();
        CallConfig.CallOptions options = new CallConfig.CallOptions();
        options.binder = binder;
        mingleService.startCall(null, new UserImpl(member),
                options, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                CallSessionManager.getInstance().setSession(session);
                if (mView != null) {
                    mView.onCallStarted(member);
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.onCallFailed();
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
        // Only a no-connection failure is retried. A ProgressWaiter is tracked, and when it
        // reports 1 the binder is reloaded and the waiter is stopped and cleared; other results
        // leave it running. All other failure codes are only logged.
        Log.d(TAG, "onBinderUpToDateFailed, code={}, msg={}", errorCode, errorMsg);
        if (errorCode == Response.ERROR_NO_CONNECTION) {
            progressWaiter = new ProgressWaiter();
            progressWaiter.track(new ResultCallback<Integer>() {
                @Override
                public void onCompleted(Integer result) {
                    if (result.intValue() == 1) {
                        loadBinder();

                        // Checked again because cleanup may already have stopped and cleared the
                        // waiter.
                        if (progressWaiter != null) {
                            progressWaiter.stop();
                            progressWaiter = null;
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void onMemberStatusChanged(Actor actor, long timestamp) {
    }

    private static String resolveFileName(String path, String name) {
        // An explicit name wins. Otherwise the result is the text after the last separator in
        // path, or the whole path when it has none; with both empty the result is "". Example:
        // ("/sdcard/a/b.pdf", null) gives "b.pdf", and ("notes.txt", null) gives "notes.txt".
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(java.io.File.separator);
            if (index >= 0) {
                name = path.substring(index + 1);
            } else {
                name = path;
            }
            return name;
        }

        return "";
    }

    @Override
    public void onViewCreated(ConversationView view) {
        // initialize must have run first, because binder and fileCreator are read here. The chat
        // controller is looked up by binder id under the key "ChatController", and when found its
        // content-filtered listener is handed to fileCreator. loadBinder comes last, so its
        // callbacks find mView and chatController set.
        super.onViewCreated(view);
        mView.setGroupFeaturesEnabled(CoreSession.getInstance().getGroupManager().hasGroup()
                && !BinderUtils.isRestrictedBinder(binder));
        mView.showProgress();
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                getObject(binder.getBinderId(), "ChatController");
        if (chatController != null) {
            fileCreator.setChatContentFilteredListener(
                    chatController.getChatContentFilteredListener());
        }
        loadBinder();
    }

    @Override
    public void onOpenChatSessionEvent(BinderEvent event) {
        ChatSession chatSession = (ChatSession) event.getData();
        // Each binder screen opens its own binder's todos only.
        if (chatSession != null && mView != null && binder != null
                && binder.getBinderId().equals(chatSession.getBinderId())) {
            mView.openTodoDetail(chatSession);
        }
    }

    /**
     * Import desktop files to binder.
     *
     * @param account The desktop info.
     * @param folder  The folder to import.
     */
    public void importDesktopFiles(final Agent account, final Folder folder) {
        // Needs a non-null account and folder, and a user binder from the interactor, whose id is
        // the import target; the local binderModel here is that UserBinder, not the field.
        // Progress is hidden on both outcomes, and the importer is cleaned up after either.
        if (account != null && folder != null) {
            if (mView != null) {
                mView.showProgress();
            }

            OrgMember user = SessionImpl.getInstance().getCurrentUser();
            final FileImporter importer = new FileImporterImpl();
            importer.init(user, null);
            if (binderInteractor != null) {
                UserBinder binderModel = binderInteractor.getUserBinder();
                if (binderModel != null) {
                    importer.importFiles(account, folder, binderModel.getBinderId(), new ResultCallback<Void>() {

                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "import desktop files - import files successfully!");
                            if (mView != null) {
                                mView.hideProgress();
                            }

                            if (importer != null) {
                                importer.cleanup();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "import desktop files failed and error code is " + errorCode
                                    + ", error message is " + errorMsg);
                            if (mView != null) {
                                mView.hideProgress();
                            }
                            if (mView != null) {
                                mView.onFileError(errorCode, errorMsg);
                            }

                            if (importer != null) {
                                importer.cleanup();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * A locked binder doesn't allow starting a call.
     *
     * @return true if the binder is locked.
     */
    public boolean isBinderLocked() {
        return binder != null && binder.isLocked();
    }


    @Override
    public void onBinderSubtitleChanged(BinderEvent event) {
        // The event data is the binder and the extra is the new subtitle; events for other binders
        // are ignored.
        UserBinder binder = (UserBinder) event.getData();
        if (binder != null && this.binder != null &&
                BinderUtils.isSameBinder(binder, this.binder)) {
            String newTitle = (String) event.getExtra();
            if (mView != null) {
                mView.setSubtitle(newTitle);
            }
        }
    }

    @Override
    public void onImportDesktopFilesEvent(BinderEvent event) {
        // Only events for this binder id are handled. The data is the desktop account and the
        // extra is the target folder.
        if (binder != null && binder.getBinderId().equals(event.getBinderId())) {
            importDesktopFiles((Agent) event.getData(), (Folder) event.getExtra());
        }
    }

    @Override
    public void createWhiteboardFile(final BinderEntity entity, final int type, final int subType, final String title) {
        // A local board is first synced and then queried for its UserBinder, and a
        // CREATE_WHITEBOARD action is posted on the greenrobot EventBus with this binder's id, the
        // entity and the title; type and subType are not used on that path. Any other binder gets
        // a unique name, and fileCreator creates the whiteboard, which the view then opens.
        if (binder != null && binder.isLocalBoard()) {
            FileSyncHelper.syncLocalBoard(binder.getBinderId(), new ResultCallback<String>() {
                @Override
                public void onCompleted(String localBoardId) {
                    Log.i(TAG, "syncLocalBoard: response={}", localBoardId);
                    InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(localBoardId, new ResultCallback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder binder) {
                            Log.i(TAG, "queryBinder: success==" + binder);
                            BinderActionEvent actionEvent = new BinderActionEvent(BinderActionEvent.BinderActionType.CREATE_WHITEBOARD,
                                    ConversationPresenter.this.binder.getBinderId(), binder);
                            actionEvent.setEntity(entity);
                            actionEvent.setTitle(title);
                            org.greenrobot.eventbus.EventBus.getDefault().post(actionEvent);
                        }

                        @Override
                        public void onError(int i, String msg) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", i, msg);
                        }
                    });
                }

                @Override
                public void onError(int i, String msg) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", i, msg);
                }
            });
        } else {
            findNextFileName(entity, title, new ResultCallback<String>() {
                @Override
                public void onCompleted(String fileName) {
                    // fileCreator is null after cleanup, so a name that arrives late is dropped.
                    if (fileCreator == null)
                        return;
                    fileCreator.createWhiteboardFile(entity, type, subType, fileName, false, new ResultCallback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            if (mView != null) {
                                mView.openFile(file);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int i, String msg) {
                    Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", i, msg);
                }
            });
        }
    }

    @Override
    public void onMessagingStateChanged(BinderEvent event) {
        // The event data is a Boolean meaning messaging is closed, so the view receives its
        // negation.
        boolean closeMessaging = (boolean) event.getData();
        if (mView != null) {
            mView.setMessagingEnabled(!closeMessaging);
        }
    }

    @Override
    public void onUploadFilesEvent(BinderEvent event) {
        // The data is the target entity and the extra is a list of ids. With a chat-controller
        // upload listener, BinderContext is set to this binder and entity, and the ids are
        // forwarded with the chat id; without one, they are treated as local file paths and
        // uploaded here.
        BinderEntity entity = (BinderEntity) event.getData();
        List<String> docFileIds = (List<String>) event.getExtra();
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            BinderContext.setCurrent(binderModel, entity);
            long chatId = binderModel.getChatId();
            chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(chatId, docFileIds));
        } else {
            uploadFilePaths(entity, docFileIds);
        }
    }

    private List<ChangedChatMemberInfo> buildMemberChangeEvents(List<Actor> members, ChangedChatMemberInfo.ChangedStatus changedState) {
        // Wraps each actor in a ChatMemberImpl with the same status. Null or empty input gives an
        // empty list, so listeners always receive a non-null list.
        List<ChangedChatMemberInfo> infos = new ArrayList<>();
        if (members != null && !members.isEmpty()) {
            for (Actor member : members) {
                infos.add(new ChangedChatMemberInfo(changedState, new ChatMemberImpl(member)));
            }
        }
        return infos;
    }

    private void uploadFilePath(final BinderEntity entity, String path) {
        // A path with no file on disk counts as settled: the counter drops, and the dialog may
        // close. An existing file is uploaded through uploadFile, titled with its own file name.
        java.io.File file = new java.io.File(path);
        if (!file.exists()) {
            pendingUploadCount--;
            if (pendingUploadCount <= 0 && mView != null) {
                mView.dismissImportingDialog();
            }
            return;
        }
        uploadFile(entity, path, file.getName());
    }

    private boolean uploadFilePaths(BinderEntity entity, List<String> paths) {
        // Returns false without uploading anything when PlanLimits reports that the names exceed
        // the user's cloud limit. Otherwise the importing dialog is shown if any path is a video,
        // the counter is set, and each upload starts; the result is true even if some files later
        // fail.
        if (PlanLimits.enforceUserCloudLimitForNames(paths)) {
            return false;
        }

        // show progress when uploading video files
        if (FileTypeUtil.containsVideo(paths) && mView != null) {
            mView.showImportingDialog();
        }

        // Set before the loop, because a missing file, or a name lookup made after cleanup,
        // decrements the counter synchronously inside the loop; setting it afterwards would undo
        // those decrements.
        pendingUploadCount = paths.size();
        for (int i = 0; i < paths.size(); i++) {
            uploadFilePath(entity, paths.get(i));
        }

        return true;
    }

    @Override
    public void uploadFile(BinderEntity entity, final String path, final String title) {
        uploadResourceFile(entity, path, title, null, null);
    }

    @Override
    public void uploadFiles(List<Uri> uris, BinderEntity entity) {
        // Same routing as onUploadFilesEvent, but the controller receives the URIs and null ids,
        // and without a controller the URIs are resolved and uploaded locally.
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            BinderContext.setCurrent(binderModel, entity);
            long chatId = binderModel.getChatId();
            chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(chatId, null, uris));
        } else {
            uploadLocalUris(entity, uris);
        }
    }

    @Override
    public void uploadPdfFile(BinderEntity entity, final String path, final String title) {
        // On success the created file is tracked as a "PDF" creation. Errors are already shown to
        // the view by uploadResourceFile, so this callback only ignores them.
        uploadResourceFile(entity, path, title, null, new ResultCallback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                UiHelper.trackFileCreated(file, "PDF");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    private void uploadResourceFile(final BinderEntity entity, final String path, final String fileName, final ChatContent content, final ResultCallback<BinderFile> completion) {
        // Resolves a display name, makes it unique, then creates the file with the optional chat
        // content. The empty-name, success and error branches each decrement pendingUploadCount
        // and close the dialog at zero or below. A single upload outside a batch therefore takes
        // the counter from 0 to -1, which the test still treats as done.
        Log.d(TAG, "uploadResourceFile: content={}", content);
        findNextFileName(entity, resolveFileName(path, fileName), new ResultCallback<String>() {

            @Override
            public void onCompleted(String name) {
                // call the model to create file in cloud
                if (TextUtils.isEmpty(name)) {
                    // An empty name means the lookup failed or the subscriber was gone, so this
                    // file is counted as settled without being created.
                    pendingUploadCount--;
                    if (pendingUploadCount <= 0 && mView != null) {
                        mView.dismissImportingDialog();
                    }
                    return;
                }

                if (fileCreator != null)
                    fileCreator.createFile(entity, path, name, false, content, new ResultCallback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile data) {
                            Log.d(TAG, "uploadResourceFile onCompleted");
                            pendingUploadCount--;
                            if (pendingUploadCount <= 0 && mView != null) {
                                mView.dismissImportingDialog();
                            }

                            if (completion != null) {
                                // The caller's completion runs only after the counter and dialog
                                // are updated.
                                completion.onCompleted(data);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                            pendingUploadCount--;
                            if (pendingUploadCount <= 0 && mView != null) {
                                mView.dismissImportingDialog();
                            }
                            if (mView != null) {
                                mView.onFileError(errorCode, errorMsg);
                            }
                            if (completion != null) {
                                completion.onError(errorCode, errorMsg);
                            }
                        }
                    });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                pendingUploadCount--;
                if (pendingUploadCount <= 0 && mView != null) {
                    mView.dismissImportingDialog();
                }
                if (mView != null) {
                    mView.onFileError(errCode, errMsg);
                }
            }
        });
    }

    private boolean uploadLocalUris(BinderEntity entity, List<Uri> uris) {
        // Each non-null URI is turned into a LocalFileInfo. URIs that cannot be resolved are
        // dropped, and files without a name get a random UUID as name, so a unique name can still
        // be derived. Then the cloud limit, the video dialog and the batch counter apply as in
        // uploadFilePaths.
        List<LocalFileInfo> paths = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            if (uri != null) {
                LocalFileInfo file = UriUtil.toLocalFileInfo(AppResources.getAppContext(), uri);
                if (file != null && TextUtils.isEmpty(file.getName())) {
                    file.setName(UUID.randomUUID().toString());
                }
                if (file != null) {
                    paths.add(file);
                }
            }
        }

        if (PlanLimits.enforceUserCloudLimit(paths)) {
            return false;
        }

        // show progress when uploading video files
        if (FileTypeUtil.containsVideoFiles(paths) && mView != null) {
            mView.showImportingDialog();
        }

        // The counter is set to the number of resolved files, not the number of URIs, because
        // dropped URIs never call back.
        pendingUploadCount = paths.size();
        for (LocalFileInfo file : paths) {
            uploadMXFile(entity, file, null);
        }

        return true;
    }

    @Override
    public void createVideoFile(VideoCreateInfo info, BinderEntity entity) {
        // A single video upload that manages the dialog directly instead of through
        // pendingUploadCount. A null info, an empty path or a file over the body-size limit
        // returns before any dialog is shown; after that, every outcome dismisses it.
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(info.path)) {
            return;
        }

        if (PlanLimits.enforceClientBodySizeLimit(info.path)) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }

        // Progress is shown before the file-exists check, so a missing file dismisses it before
        // returning.
        if (FileTypeUtil.containsVideo(Arrays.asList(info.path)) && mView != null) {
            mView.showImportingDialog();
        }

        final java.io.File file = new java.io.File(info.path);
        if (!file.exists()) {
            if (mView != null) {
                mView.dismissImportingDialog();
            }
            return;
        }

        // The name is built from the last segment of the absolute path, then made unique among the
        // entity's files.
        findNextFileName(entity, resolveFileName(file.getAbsolutePath(), null), new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (TextUtils.isEmpty(name)) {
                    if (mView != null) {
                        mView.dismissImportingDialog();
                    }
                    return;
                }

                if (fileCreator == null)
                    return;

                // Dimensions, duration, thumbnail and orientation are passed from info as they
                // are; only the path and name are computed here.
                fileCreator.createVideoFile(entity, file.getAbsolutePath(), name, info.width, info.height, info.duration,
                        info.thumbnailPath, info.orientation, false, null, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile data) {
                        if (mView != null) {
                            mView.dismissImportingDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
                        if (mView != null) {
                            mView.dismissImportingDialog();
                            mView.onFileError(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
                if (mView != null) {
                    mView.dismissImportingDialog();
                    mView.onFileError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void createImageFile(final ImageCreateInfo info, final BinderEntity entity) {
        // No dialog and no counter are used here. The body-size limit is checked on info.path, a
        // unique name is built from the path's last segment, and the image is created; only errors
        // reach the view.
        Log.d(TAG, "createImageFile(), path={}", info.path);
        if (PlanLimits.enforceClientBodySizeLimit(info.path)) {
            return;
        }

        findNextFileName(entity, resolveFileName(info.path, null), new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                if (fileCreator == null)
                    return;
                // When originalPath names a supported image, useOriginal is set on the caller's
                // info object and the original path is passed on; otherwise null is passed unless
                // the caller had already set useOriginal.
                if (!TextUtils.isEmpty(info.originalPath)
                        && ImageUtils.isSupportedImage(info.originalPath)) {
                    info.useOriginal = true;
                }
                fileCreator.createImageFile(entity, info.path, name,
                        info.width, info.height, info.orientation, info.useOriginal ? info.originalPath : null,
                        false, null, new ResultCallback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile data) {
                                Log.d(TAG, "createImageFile() onCompleted");
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createImageFile() onError, errorCode={}, message={}", errorCode, errorMsg);
                                if (mView != null) {
                                    mView.onFileError(errorCode, errorMsg);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (mView != null) {
                    mView.onFileError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void onStartCallEvent(BinderEvent event) {
        // An event without an actor runs the two-member flow of startAudioCall; an event with an
        // actor calls that member directly.
        Actor actor = (Actor) event.getData();
        if (actor == null) {
            startAudioCall();
        } else {
            startCallWithMember(actor);
        }
    }

    @Override
    public void createImageFiles(List<ImageCreateInfo> imageList, BinderEntity entity) {
        // Each image runs createImageFile on its own, with its own name lookup and error
        // reporting. A null list is only logged, and an empty list does nothing.
        Log.d(TAG, "createImageFiles()");

        if (imageList == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (imageList.size() > 0) {
            for (ImageCreateInfo info : imageList) {
                createImageFile(info, entity);
            }
        }
    }

    @Override
    public boolean handleMoreFilesAction(Context context, BinderEntity entity) {
        // hand the action over to the host app's more-files listener, if one is set
        boolean isGroupFile = false;
        // Returns true only when the chat controller's more-files listener received the action,
        // after BinderContext was set to this binder and entity; it returns false when no listener
        // is registered.
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            BinderContext.setCurrent(binderModel, entity);
            chatController.getMoreFilesActionListener().onAction(null, null);
            isGroupFile = true;
        }

        return isGroupFile;
    }

    @Override
    public void createLocationFile(final ImageCreateInfo info, final BinderEntity entity, String displayName) {
        // The unique name comes from displayName rather than the file path, and info.location is
        // passed where createImageFile passes the original path. Errors are only logged and never
        // reach the view.
        findNextFileName(entity, displayName, new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (fileCreator == null)
                    return;
                fileCreator.createImageFile(entity, info.path,
                        name, info.width,
                        info.height, info.orientation, info.location,
                        false, null, new ResultCallback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile data) {
                                Log.d(TAG, "createLocationFile onCompleted(),getName {}", data.getName());
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMsg);
            }

        });
    }

    @Override
    public void inviteMembers(InviteesVO invitees) {
        // Nothing happens without an interactor. On success, if the owner role can be delegated,
        // the owner capability is fetched: a true "has_board_owner_delegate" value leads to
        // onMembersInvitedWithDelegate, while a missing key, false or a fetch error shows the
        // plain invite-sent message. On failure PlanLimits handles the code before the view
        // reports it.
        if (binderInteractor != null) {
            binderInteractor.inviteMembers(invitees, 200, null, true, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void arg0) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    if (binderInteractor != null && BinderUtils.canDelegateOwner(binderModel)) {
                        binderInteractor.fetchOwnerCap(new ResultCallback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> data) {
                                if (data.containsKey("has_board_owner_delegate")) {
                                    boolean value = (boolean) data.get("has_board_owner_delegate");
                                    Log.d(TAG, "fetchOwnerCap: value={}", value);
                                    if (mView != null) {
                                        if (value)
                                            mView.onMembersInvitedWithDelegate();
                                        else
                                            mView.showInviteSent();
                                    }
                                } else {
                                    if (mView != null) {
                                        mView.showInviteSent();
                                    }
                                }
                            }

                            @Override
                            public void onError(int i, String msg) {
                                if (mView != null) {
                                    mView.showInviteSent();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.showInviteSent();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    PlanLimits.handleBoardUsersError(errorCode);
                    if (mView != null) {
                        mView.onInviteFailed(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onBinderTitleChanged(BinderEvent event) {
        // Same filter as onBinderSubtitleChanged: only events for this binder update the title,
        // taken from the extra.
        UserBinder binder = (UserBinder) event.getData();
        if (binder != null && this.binder != null &&
                BinderUtils.isSameBinder(binder, this.binder)) {
            String title = (String) event.getExtra();
            if (mView != null) {
                mView.setTitle(title);
            }
        }
    }

    @Override
    public void onBinderClosed() {
    }

    @Override
    public void onBinderLoadStateChanged(BinderInteractor.BinderLoadListener listener) {
    }

    @Override
    public void joinMeet(final UserBinder binder) {
        // With a meet running, the floating meet is expanded if it belongs to this binder, and any
        // other request is dropped. With no meet running, a binder without a meet id is ignored;
        // otherwise progress is shown while joining, and the view receives the session key on
        // success.
        if (MeetManager.isMeetStarted()) {
            if (MeetManager.isCurrentMeet(binder.getMeetId())) {
                FloatingMeetManager.getInstance().expand();
            } else {
                Log.w(TAG, "startScheduledMeet(), meet already started!");
            }
            return;
        }
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getMeetId());
        if (TextUtils.isEmpty(binder.getMeetId())) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        MeetManager.getInstance().joinMeet(binder.getMeetId(), new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetInfo(MeetManager.MeetInfo meetInfo) {
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onJoined(String sessionKey) {
                if (mView != null) {
                    mView.onMeetStarted(sessionKey);
                    mView.hideProgress();
                }
            }
        }, null);
    }

    @Override
    public void fetchEntityBySequence(String feedId, long type) {
        // The fetched entity is dispatched by runtime type, checked in this order: a feed is
        // posted, a flow opened, an image handled as a click, and an attachment opened. Null
        // results and other types are ignored, and errors are only logged.
        if (binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(feedId, type, new ResultCallback<BaseEntity>() {

                @Override
                public void onCompleted(BaseEntity entity) {
                    if (mView != null && entity != null) {
                        if (entity instanceof Feed) {
                            Feed feed = (Feed) entity;
                            mView.postFeedEvent(feed);
                        } else if (entity instanceof BinderFlow) {
                            mView.openFlow((BinderFlow) entity);
                        } else if (entity instanceof ImageEntity) {
                            mView.onEntityClick((ImageEntity) entity);
                        } else if (entity instanceof Attachment) {
                            mView.openAttachment((Attachment) entity);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void findNextFileName(BinderEntity entity, final String fileName, final ResultCallback<String> completion) {
        // Calls completion with either a name made unique against the entity's current files by
        // FileUtils.getUniqueFileName, or null when the subscriber is gone or listing fails; the
        // null case for a missing subscriber runs synchronously. The upload, video and image
        // callers treat an empty result as a skipped file.
        if (subFileSubscriber == null) {
            completion.onCompleted(null);
            return;
        }
        subFileSubscriber.fetchSubFiles(entity, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> data) {
                // The existing file list comes fresh from fetchSubFiles on each call, so names
                // chosen moments apart see each other only once the earlier file exists.
                String name = FileUtils.getUniqueFileName(fileName, data);
                completion.onCompleted(name);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                completion.onCompleted(null);
            }
        });
    }

    private void uploadMXFile(BinderEntity entity, final LocalFileInfo file, final ResultCallback<BinderFile> completion) {
        // The per-file step of uploadLocalUris. A file type that is not uploadable, or an empty
        // unique name, is settled immediately. Otherwise the file at its local path is created
        // under the unique name; success and error both decrement the counter, and errors are also
        // shown on the view.
        Log.d(TAG, "uploadMXFile(), file={}", file);

        if (!FileTypeUtil.isUploadable(file)) {
            pendingUploadCount--;
            if (pendingUploadCount <= 0 && mView != null) {
                mView.dismissImportingDialog();
            }
            return;
        }
        findNextFileName(entity, file.getName(), new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                // A null name from findNextFileName lands here, so a failed lookup still settles
                // this file in the batch.
                if (TextUtils.isEmpty(name)) {
                    pendingUploadCount--;
                    if (pendingUploadCount <= 0 && mView != null) {
                        mView.dismissImportingDialog();
                    }
                    return;
                }
                if (fileCreator == null)
                    return;
                fileCreator.createFile(entity, file.getPath(), name, false, null, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile mxFile) {
                        Log.d(TAG, "uploadMXFile onCompleted");
                        pendingUploadCount--;
                        if (pendingUploadCount <= 0 && mView != null) {
                            mView.dismissImportingDialog();
                        }
                        if (completion != null) {
                            completion.onCompleted(mxFile);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "uploadMXFile() onError, errorCode={}, message={}", errorCode, errorMsg);
                        pendingUploadCount--;
                        if (pendingUploadCount <= 0 && mView != null) {
                            mView.dismissImportingDialog();
                        }
                        if (mView != null) {
                            mView.onFileError(errorCode, errorMsg);
                        }
                        if (completion != null) {
                            completion.onError(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, errorMsg);
                pendingUploadCount--;
                if (pendingUploadCount <= 0 && mView != null) {
                    mView.dismissImportingDialog();
                }
                if (mView != null) {
                    mView.onFileError(errorCode, errorMsg);
                }
            }
        });
    }
}
