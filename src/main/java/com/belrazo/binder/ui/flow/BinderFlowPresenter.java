/*
 * Connects one flow, a BinderFlow inside a binder, to a BinderFlowView. It also turns user actions
 * on the flow and its attachments into calls on several helper interactors. The calls must come in
 * order: initialize registers on the event bus and creates infoInteractor; attachView works out a
 * binder id, rebuilds the binder-scoped helpers and calls loadBinder; onBinderLoaded then builds
 * binder and starts flowInteractor through initFlowInteractor. Interactor callbacks come back
 * through the listener methods and become view refreshes or bus events. File creation resolves a
 * unique name against the binder's existing files, creates the file, and then links it to the flow
 * as a reference. cleanup releases every helper.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ChatContentCreator;
import com.belrazo.binder.auth.ChatContentCreatorImpl;
import com.belrazo.binder.auth.FileImporter;
import com.belrazo.binder.auth.FileImporterImpl;
import com.belrazo.binder.auth.FlowInteractor;
import com.belrazo.binder.auth.FlowInteractorImpl;
import com.belrazo.binder.auth.ItemManager;
import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.core.mvp.BasePresenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ReferenceFolder;
import com.belrazo.binder.model.entity.ReferenceItem;
import com.belrazo.binder.model.entity.ResultList;
import com.belrazo.binder.ui.bbcode.BBCodeHelper;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DocumentUtil;
import com.belrazo.binder.ui.util.FileTypeUtil;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BinderFlowPresenter<T extends BinderFlowView, K extends BaseEntity> extends BasePresenter<T, BinderFlow>
        implements FlowInteractor.BinderFlowListener, BinderInteractor.BinderInteractorListener, ItemManager.ItemListener,
        FlowInteractor.TodoListener, FlowInteractor.ReferenceListener, FlowInteractor.ActivityListener {
    static final String TAG = BinderFlowPresenter.class.getSimpleName();
    /**
     * Creates URL, image, video, whiteboard and web files in flowBinder. It is built in initialize
     * and again in attachView, and cleared by cleanup, so the asynchronous callbacks check it for
     * null before using it.
     */
    protected ChatContentCreator fileImportInteractor;
    /**
     * Built only by initFlowInteractor, so it stays null until a flow entity is known and the
     * binder has loaded. Until then, flow actions guarded by a null check do nothing.
     */
    protected FlowInteractor flowInteractor;
    /**
     * Created fresh in onBinderLoaded with only its id and board id set, then passed to
     * flowInteractor.init. The getters used elsewhere (name, description, flag, assignee) read
     * whatever the interactor fills in.
     */
    protected BinderFlow binder;
    /**
     * The flow entity given to initialize, or the transaction's flow found in onBinderLoaded.
     * initFlowInteractor returns at once while this is null.
     */
    protected BinderFlow initialBinder;
    /**
     * The binder that holds the flow, identified only by its binder id. attachView replaces it
     * once the id is resolved.
     */
    protected BinderObject flowBinder;
    protected ItemManager commentInteractor;
    /**
     * Set by loadActivity and consumed by updateActivityReminder, which clears it again.
     */
    protected Feed currentActivity;
    /**
     * Created in initialize even when the entity is null, because attachView calls setListener and
     * loadBinder on it without a null check.
     */
    protected BinderInteractor infoInteractor;
    /**
     * Set from outside by setBaseObject, then overwritten with binder.getBaseObject() once
     * flowInteractor starts. attachView and clearNotifications use it as a fallback source for a
     * binder id.
     */
    protected K baseObject;
    /**
     * When it is non-empty, this id takes precedence over every other id source in attachView and
     * clearNotifications.
     */
    private String binderId = null;
    /**
     * Looked up by binder id under the "ChatController" key. It supplies a content-filter listener
     * to the file creator.
     */
    private ChatControllerImpl chatController;
    /**
     * Subscribed to flowBinder's files. Its fetchSubFiles list is what unique file names are
     * checked against.
     */
    private SubFileSubscriber activityInteractor;
    /**
     * Filled from the owner-capability properties in onBinderUpToDate; it stays false until they
     * arrive.
     */
    private boolean hasBoardOwnerDelegate;
    /**
     * Null until the owner-capability properties load; while it is null, every feature check below
     * returns true.
     */
    private Map<String, String> tags;
    /**
     * Set to true when flowInteractor.start succeeds and to false when it fails. onBinderUpToDate
     * retries initFlowInteractor while it is false.
     */
    private boolean flowValid;
    /**
     * When true, clearNotifications also marks the board as read.
     */
    private boolean notificationSuppressed;

    /**
     * initFlowInteractor calls this factory each time it starts a flow, so an override changes
     * which implementation every restart uses.
     */
    FlowInteractor createFlowInteractor() {
        return new FlowInteractorImpl();
    }

    /**
     * Called once, in initialize, to create infoInteractor.
     */
    protected BinderInteractor createSubInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * The text is sent as markup, with an optional plain-text copy. plainText is null when no tag
     * replacement changed anything, so an untouched message goes out as markup only. Example: "hi"
     * stays "hi", so plainText is null. A text that any replacement rewrites is sent both
     * rewritten and as typed.
     */
    public void sendTextMessage(String text, List<String> mentions) {
        if (commentInteractor != null) {
            // Each key is used as a regular expression by replaceAll. The replacements run in map
            // iteration order, and each one works on the output of the previous one.
            Iterator itr = BBCodeHelper.getTagReplacements().entrySet().iterator();
            String markup = text;

            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                markup = markup.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String plainText = text;
            if (markup.equals(text)) {
                plainText = null;
            }

            // baseObject is passed along with the new item. Both outcomes are only logged, so the
            // view is not told the result.
            commentInteractor.createItemWithAcl(markup, plainText, mentions, this.baseObject, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                    Log.i(TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

    }

    public void deleteActivity(Feed activity) {
        // The post is extracted before the branch, so both delete paths receive the same object.
        Post message = MessageChecks.getPost(activity);
        // Only an offline activity of type 102 goes through the comment interactor. If that
        // interactor is null, nothing is deleted, because the else branch belongs to the type
        // check.
        if (activity.getType() == 102 && activity.isOffline()) {
            if (this.commentInteractor != null) {
                this.commentInteractor.deleteComment(message, new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        } else if (this.flowInteractor != null) {
            this.flowInteractor.deleteMessage(message, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

    }

    public void updateActivityReminder(String reminderNotes, long remindDate, String dueTime) {
        if (this.commentInteractor != null) {
            // Precondition: loadActivity must have set currentActivity. If it did not, null is
            // passed as the activity to update.
            this.commentInteractor.updateItemVersion(this.currentActivity, reminderNotes, remindDate, dueTime, this.baseObject, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    BinderFlowPresenter.this.clearCurrentActivity();
                }
            });
        }

        // The activity is cleared as soon as the request is issued, not when it completes. A
        // second call therefore needs another loadActivity first.
        this.clearCurrentActivity();
    }

    public void clearCurrentActivity() {
        this.currentActivity = null;
    }

    public void loadActivity(String activityId) {
        if (this.commentInteractor != null) {
            // If the comment interactor is null, the previous currentActivity is left in place.
            this.currentActivity = this.commentInteractor.getItem(activityId);
        }

    }

    public void setRemindMe(long remind) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", remind);
        if (this.flowInteractor != null) {
            // The null callback means the outcome is not reported; the change shows up only
            // through the listener callbacks.
            this.flowInteractor.setReminder(remind, null);
        }

    }

    public void completeTodo(boolean isComplete) {
        Log.i(TAG, "completeTodo: isCompleted={}", isComplete);
        if (this.flowInteractor != null) {
            this.flowInteractor.setCompleted(isComplete, null);
        }

    }

    /**
     * Progress is shown first and hidden on both success and error, so the view is never left with
     * a spinner after the call returns.
     */
    public void deleteFlowAttachment(ReferenceFolder folder) {
        this.showProgress();
        this.flowInteractor.deleteAttachment(folder, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                BinderFlowPresenter.this.hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, message);
                BinderFlowPresenter.this.hideProgress();
            }
        });
    }

    public void createTodoWithFiles(String name, List<String> fileIds) {
        if (this.flowInteractor != null) {
            // Passes true with the chosen file ids, while createBinderTodo passes false with the
            // flow's name and no files.
            this.flowInteractor.createTodo(true, name, fileIds, null);
        }

    }

    public void createBinderTodo() {
        if (this.flowInteractor != null) {
            // binder must already exist, which onBinderLoaded ensures before flowInteractor can be
            // non-null.
            this.flowInteractor.createTodo(false, this.binder.getName(), null, null);
        }

    }

    public void createTodoWithTitle(String title) {
        if (this.flowInteractor != null) {
            // Keeps the flow's name and flag. It puts title in the third argument, the slot that
            // flagTodo and updateTodoTitle fill with the current description.
            this.flowInteractor.updateTodo(this.binder.getName(), null, title, this.binder.isFlagged(), null);
        }

    }

    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        if (this.flowInteractor != null) {
            this.flowInteractor.updateTodo(this.binder.getName(), null, this.binder.getDescription(), isFlag, null);
        }

    }

    public void setDueDate(long dueDate) {
        this.showProgress();
        if (this.flowInteractor != null) {
            // Progress is hidden on both outcomes of the due-date request.
            this.flowInteractor.setDueDate(dueDate, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                    BinderFlowPresenter.this.hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                    BinderFlowPresenter.this.hideProgress();
                }
            });
        }

    }

    public void assignTo(BaseUser user) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", user, this.baseObject);
        if (this.flowInteractor != null) {
            this.flowInteractor.assign(user, null);
        }

    }

    @Override
    public void initialize(BinderFlow entity) {
        BinderEventBus.getInstance().register(this);
        this.infoInteractor = this.createSubInteractor();
        if (entity == null) {
            return;
        }

        this.initialBinder = entity;
        this.flowBinder = new BinderObject();
        this.flowBinder.setBinderId(entity.getBoardId());
        this.fileImportInteractor = new ChatContentCreatorImpl();
        this.fileImportInteractor.init(this.flowBinder);
        this.commentInteractor = new ItemManagerImpl();
        this.commentInteractor.subscribeItems(this.flowBinder, this);
        this.activityInteractor = new SubFileSubscriberImpl();
        this.activityInteractor.subscribe(this.flowBinder, null, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (this.flowInteractor != null) {
            this.flowInteractor.cleanup();
            this.flowInteractor = null;
        }

        if (this.infoInteractor != null) {
            this.infoInteractor.cleanup();
            this.infoInteractor = null;
        }

        if (this.commentInteractor != null) {
            this.commentInteractor.cleanup();
            this.commentInteractor = null;
        }

        if (this.activityInteractor != null) {
            this.activityInteractor.cleanup();
            this.activityInteractor = null;
        }

        this.currentActivity = null;
        this.fileImportInteractor = null;

        // Any exception from unregistering is logged and swallowed, so cleanup still returns
        // normally.
        try {
            BinderEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }

    }

    @Override
    public void onActivitiesCreated(List<Feed> activities) {
        Log.i(TAG, "onActivitiesCreated");
        if (this.view != null) {
            this.view.onFeedsAdded(activities);
            this.clearNotifications();
        }
        this.onNotifications(activities);

    }

    @Override
    public void onActivitiesUpdated(List<Feed> activities) {
        Log.i(TAG, "onActivitiesUpdated");
        if (this.view != null) {
            this.view.onFeedsUpdated(activities);
            this.clearNotifications();
        }

    }

    @Override
    public void onActivitiesDeleted(List<Feed> activities) {
        Log.i(TAG, "onActivitiesDeleted");
        if (this.view != null) {
            this.view.onFeedsDeleted(activities);
        }

        // Scans the deleted batch for a type 606 feed. The first match posts the reload event and
        // refreshes the list, and the break keeps that to at most once per batch.
        Iterator<Feed> iterator = activities.iterator();

        while (iterator.hasNext()) {
            Feed feed = iterator.next();
            if (feed.getType() == 606) {
                this.postFlowReloadEvent();
                if (this.view != null) {
                    this.view.refreshList();
                }
                break;
            }
        }

    }

    /** New messages of the flow: a subclass reacts to their types. */
    public void onNotifications(List<Feed> feeds) {
    }

    public boolean isFlagged() {
        // BinderUtils decides the flag from flowBinder; onBinderMembersUpdated re-applies the same
        // check to the view.
        return BinderUtils.isFlagged(this.flowBinder);
    }

    public boolean hasInactiveMember() {
        // True when the owner or the peer exists and is disabled or deleted. Example: a deleted
        // peer with an active owner gives true. A null flowBinder gives false.
        if (this.flowBinder != null) {
            if (this.flowBinder.getOwner() != null && (this.flowBinder.getOwner().isDisabled() || this.flowBinder.getOwner().isDeleted())) {
                return true;
            }
            if (this.flowBinder.getPeer() != null && (this.flowBinder.getPeer().isDisabled() || this.flowBinder.getPeer().isDeleted())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFlowLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onMemberStatusChanged(Actor participant, long timestamp) {
    }

    @Override
    public void onTodoDeleted() {
    }

    @Override
    public void onMembersSynced() {
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(TAG, "onFlowTodoUpdated");
        if (this.view != null) {
            this.view.refreshList();
        }

    }

    @Override
    public void onFeedsSynced() {
    }

    @Override
    public void onActivitiesLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderClosed() {
    }

    @Override
    public void onBinderUnavailable() {
        if (this.view != null) {
            this.view.onBinderDeleted();
        }

    }

    @Override
    public void onPendingActivitiesUpdated(List<Feed> feeds) {
    }

    @Override
    public void onPendingActivitiesDeleted(List<Feed> feeds) {
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(TAG, "onBinderFlowUpdated");
        if (this.view != null) {
            this.view.refreshHeader();
            this.view.refreshList();
        }

    }

    /**
     * Must be called before attachView to influence which binder is loaded. clearNotifications
     * reads it on every call.
     */
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    @Override
    public void onFlowReferencesUpdated(List<FlowReference> referenceList) {
        if (this.view != null) {
            this.view.refreshAttachments();
        }

    }

    @Override
    public void onFlowReferencesDeleted(List<FlowReference> referenceList) {
        if (this.view != null) {
            this.view.refreshAttachments();
        }

    }

    @Override
    public void onReferenceFoldersUpdated(List<ReferenceFolder> folders) {
        if (this.view != null) {
            this.view.refreshList();
        }

    }

    @Override
    public void onReferenceFoldersRemoved(List<ReferenceFolder> folders) {
        if (this.view != null) {
            this.view.refreshList();
        }

    }

    @Override
    public void onReferenceFoldersAdded(List<ReferenceFolder> folderList) {
        if (this.view != null) {
            this.view.refreshList();
        }

    }

    @Override
    public void onFlowDeleted() {
        if (this.view != null) {
            this.view.onFlowDeleted();
        }

        BinderEvent event = new BinderEvent(this.binder, 193);
        BinderEventBus.getInstance().post(event);
    }

    /**
     * First marks the board as read, but only while notifications are suppressed. Then it clears
     * system notifications for one binder id.
     */
    public void clearNotifications() {
        if (this.flowBinder != null && this.notificationSuppressed) {
            this.flowBinder.getBoard().markAsRead(null);
        }

        // Id precedence is binderId, then flowBinder's id, then the chat binder id of a Binder3
        // base object. Example: binderId empty and flowBinder set gives flowBinder's id. The
        // Binder3 branch is reached only when flowBinder is null. If the chosen id is empty,
        // nothing is cleared.
        String localId = null;
        if (!TextUtils.isEmpty(this.binderId)) {
            localId = this.binderId;
        } else if (this.flowBinder != null) {
            localId = this.flowBinder.getBinderId();
        } else if (this.baseObject != null && this.baseObject instanceof Binder3) {
            localId = ((Binder3) this.baseObject).getChatBinderId();
        }

        if (!TextUtils.isEmpty(localId)) {
            NotificationHelper.clearNotificationByBinderId(localId);
        }

    }

    @Override
    public void onBinderMembersUpdated(List<Actor> list) {
        this.refreshFlaggedState();
    }

    private void refreshFlaggedState() {
        boolean isFlag = BinderUtils.isFlagged(this.flowBinder);
        if (this.view != null) {
            this.view.setFlagged(isFlag);
        }

    }

    @Override
    public void onBinderMembersCreated(List<Actor> list) {
    }

    @Override
    public void onBinderMembersDeleted(List<Actor> list) {
    }

    @Override
    public void onPendingActivitiesCreated(List<Feed> files) {
    }

    @Override
    public void onReferenceItemsAdded(List<ReferenceItem> items) {
        if (this.view != null) {
            this.view.refreshAttachments();
        }

    }

    @Override
    public void onReferenceItemsUpdated(List<ReferenceItem> items) {
        if (this.view != null) {
            this.view.refreshAttachments();
        }

    }

    @Override
    public void onReferenceItemsRemoved(List<ReferenceItem> items) {
        if (this.view != null) {
            this.view.refreshAttachments();
        }

    }

    @Override
    public void onSyncStateChanged(BinderInteractor.SyncState state) {
    }

    @Override
    public void onBinderUpToDate() {
        // Clears notifications first, then requests the owner-capability properties
        // asynchronously.
        this.clearNotifications();
        this.infoInteractor.fetchOwnerCap(new ResultCallback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> properties) {
                // A key that is absent keeps the previous value. The tags value is cast directly
                // to a string map.
                if (properties.containsKey("has_board_owner_delegate")) {
                    BinderFlowPresenter.this.hasBoardOwnerDelegate = (Boolean) properties.get("has_board_owner_delegate");
                }
                if (properties.containsKey("tags")) {
                    BinderFlowPresenter.this.tags = (Map<String, String>) properties.get("tags");
                }
                if (BinderFlowPresenter.this.view != null) {
                    BinderFlowPresenter.this.view.onPropertiesLoaded();
                }
            }

            @Override
            public void onError(int errNo, String message) {
            }
        });
        // The flow retry runs immediately and does not wait for the properties request above.
        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", this.flowValid);
        if (!this.flowValid) {
            this.initFlowInteractor();
        }
    }

    @Override
    public void onBinderLoaded(boolean isLoadAll) {
        if (this.infoInteractor != null) {
            this.infoInteractor.fetchMembers(new ResultCallback<List<Actor>>() {
                @Override
                public void onCompleted(List<Actor> participants) {
                    if (BinderFlowPresenter.this.view != null) {
                        BinderFlowPresenter.this.view.setMembers(participants);
                    }

                }

                @Override
                public void onError(int errNo, String message) {
                }
            });
            this.infoInteractor.loadUsers(new ResultCallback<List<ChatUser>>() {
                @Override
                public void onCompleted(List<ChatUser> users) {
                    if (BinderFlowPresenter.this.view != null) {
                        BinderFlowPresenter.this.view.setChatUsers(users);
                    }

                }

                @Override
                public void onError(int errNo, String message) {
                }
            });
        }

        // A new BinderFlow is created on each load, so an earlier flowInteractor's binder is not
        // reused.
        this.binder = new BinderFlow();
        // Three cases. A known flow entity starts the flow at once. A transaction base object
        // first looks up that transaction's flow. Anything else just hides the progress shown by
        // attachView.
        if (this.initialBinder != null) {
            this.binder.setId(this.initialBinder.getId());
            this.binder.setBinderId(this.initialBinder.getBoardId());
            this.initFlowInteractor();
        } else if (this.baseObject instanceof BinderTransaction) {
            this.infoInteractor.loadTransactions(new ResultCallback<List<BinderTransaction>>() {
                @Override
                public void onCompleted(List<BinderTransaction> result) {
                    // The transaction is matched by id with TextUtils.equals, which accepts nulls.
                    // The first match wins.
                    BaseEntity transaction = null;
                    Iterator<BinderTransaction> iterator = result.iterator();

                    while (iterator.hasNext()) {
                        BinderTransaction tr = iterator.next();
                        if (TextUtils.equals(tr.getId(), BinderFlowPresenter.this.baseObject.getId())) {
                            transaction = tr;
                            break;
                        }
                    }

                    if (transaction != null) {
                        BinderFlowPresenter.this.infoInteractor.getTransactionFlow((BinderTransaction) transaction, new ResultCallback<BinderFlow>() {
                            @Override
                            public void onCompleted(BinderFlow result) {
                                // The found flow becomes initialBinder, so later retries from
                                // onBinderUpToDate can start it again.
                                BinderFlowPresenter.this.initialBinder = result;
                                BinderFlowPresenter.this.binder.setId(result.getId());
                                BinderFlowPresenter.this.binder.setBinderId(result.getBoardId());
                                BinderFlowPresenter.this.initFlowInteractor();
                            }

                            @Override
                            public void onError(int errNo, String message) {
                            }
                        });
                    } else {
                        // No matching transaction means there is no flow to show, so the progress
                        // spinner is hidden.
                        BinderFlowPresenter.this.hideProgress();
                    }

                }

                @Override
                public void onError(int errNo, String message) {
                }
            });
        } else {
            this.hideProgress();
        }

    }

    @Override
    public void onFlowReferencesCreated(List<FlowReference> files) {
        // New references trigger a reload of the reference list before the attachments view
        // refreshes.
        this.refreshFlowFiles();
        if (this.view != null) {
            this.view.refreshAttachments();
        }

    }

    private void initFlowInteractor() {
        // Without a flow entity there is nothing to start. Any existing flowInteractor is released
        // first, so only one stays subscribed.
        if (this.initialBinder == null) {
            return;
        }

        if (this.flowInteractor != null) {
            this.flowInteractor.cleanup();
            this.flowInteractor = null;
        }

        this.flowInteractor = this.createFlowInteractor();
        // This presenter is registered as all four of the interactor's listeners.
        this.flowInteractor.init(this.binder, this, this, this, this);
        this.flowInteractor.start(new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                Log.i(TAG, "initFlowInteractor: success");
                // Success marks the flow valid and takes the base object from the loaded flow. It
                // then loads feeds and references, and only with a view attached hides progress
                // and hands over the flow.
                BinderFlowPresenter.this.flowValid = true;
                BinderFlowPresenter.this.baseObject = BinderFlowPresenter.this.binder.getBaseObject();
                BinderFlowPresenter.this.flowInteractor.loadFeeds(new ResultCallback<List<Feed>>() {
                    @Override
                    public void onCompleted(List<Feed> feeds) {
                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.setListData(feeds);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
                BinderFlowPresenter.this.refreshFlowFiles();
                if (BinderFlowPresenter.this.view != null) {
                    BinderFlowPresenter.this.hideProgress();
                    BinderFlowPresenter.this.view.setFlow(BinderFlowPresenter.this.binder);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, message);
                // Failure leaves the flow invalid, so the next onBinderUpToDate calls
                // initFlowInteractor again.
                BinderFlowPresenter.this.flowValid = false;
            }
        });
        // loadFlow is issued right after start, without waiting for start's callback.
        this.flowInteractor.loadFlow(null);
    }

    private void refreshFlowFiles() {
        if (this.flowInteractor != null) {
            this.flowInteractor.loadFlowReferences(new ResultCallback<List<FlowReference>>() {
                @Override
                public void onCompleted(List<FlowReference> result) {
                    // Only the first reference has its items loaded. The item callback ignores the
                    // result, and an empty or null list loads nothing.
                    if (BinderFlowPresenter.this.flowInteractor != null && result != null && !result.isEmpty()) {
                        BinderFlowPresenter.this.flowInteractor.loadReferenceItems(result.get(0), new ResultCallback<List<ReferenceItem>>() {
                            @Override
                            public void onCompleted(List<ReferenceItem> result) {
                            }

                            @Override
                            public void onError(int errNo, String message) {
                            }
                        });
                    }

                }

                @Override
                public void onError(int errNo, String message) {
                }
            });
        }

    }

    // Each feature is shown unless the binder's tags explicitly set it to something other than "1".
    public boolean isAddFileShown() {
        // Example: tags {"Show_Add_File":"0"} gives false; {"Show_Add_File":"1"}, a map without
        // the key, or null tags give true. isShareShown, isTodoShown and isCopyMoveAllowed follow
        // the same rule with their own keys.
        return this.tags == null || !this.tags.containsKey("Show_Add_File") || this.tags.get("Show_Add_File").equals("1");
    }

    public boolean isShareShown() {
        return this.tags == null || !this.tags.containsKey("Show_Share") || this.tags.get("Show_Share").equals("1");
    }

    public boolean isTodoShown() {
        return this.tags == null || !this.tags.containsKey("Show_Todo") || this.tags.get("Show_Todo").equals("1");
    }

    public void updateTodoTitle(String title, List<String> mentions) {
        if (this.flowInteractor != null) {
            // Sends the new title and mentions, and re-sends the current description and flag
            // unchanged.
            this.flowInteractor.updateTodo(title, mentions, this.binder.getDescription(), this.binder.isFlagged(), null);
        }

    }

    public boolean isCopyMoveAllowed() {
        return this.tags == null || !this.tags.containsKey("Allow_CopyMove_AnotherBinder") || this.tags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    public boolean hasBoardOwnerDelegate() {
        return this.hasBoardOwnerDelegate;
    }

    public boolean isPreviewMode() {
        // This base class always answers false.
        return false;
    }

    public void createUrlFile(String sourceUrl, String fileName) {
        // Needs the file creator from initialize or attachView, and a non-empty URL. Otherwise it
        // only logs.
        if (this.fileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
        } else if (TextUtils.isEmpty(sourceUrl)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
        } else {
            Response task = this.fileImportInteractor.createUrlFile(null, sourceUrl, fileName, true, new ResultCallback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile item) {
                    Log.i(TAG, "createUrlFile onCompleted()");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
                }
            });
            // The returned request is used to link the new file to the flow as soon as its id is
            // known.
            this.handleCreateFileResponse(task);
        }

    }

    public void createImagesWithGroup(List<CreateFileInfo.ImageCreateInfo> imageList) {
        // A null list is logged. An empty list does nothing, and each image is created
        // independently through createImageFile.
        if (imageList == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
        } else {
            if (imageList.size() > 0) {
                Iterator<CreateFileInfo.ImageCreateInfo> iterator = imageList.iterator();

                while (iterator.hasNext()) {
                    CreateFileInfo.ImageCreateInfo imageInfo = iterator.next();
                    this.createImageFile(imageInfo);
                }
            }

        }
    }

    public void createLocationFile(CreateFileInfo.ImageCreateInfo imageInfo, String fileName) {
        // The unique name can be null, because resolveUniqueName reports a failed file listing as
        // a null name.
        this.resolveUniqueName(null, fileName, new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (BinderFlowPresenter.this.fileImportInteractor == null) {
                    return;
                }
                // Uses the same image call as createImageFile, but passes imageInfo.location where
                // createImageFile passes the original path.
                Response task = BinderFlowPresenter.this.fileImportInteractor.createImageFile(null, imageInfo.path, name, imageInfo.width, imageInfo.height, imageInfo.orientation, imageInfo.location, true, null, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile item) {
                        Log.i(TAG, "createLocationFile onCompleted()");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                    }
                });
                BinderFlowPresenter.this.handleCreateFileResponse(task);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    public void createVideo(CreateFileInfo.VideoCreateInfo videoInfo) {
        if (videoInfo == null) {
            // A null info is logged. A null or empty path does nothing.
            Log.e(TAG, "createVideo(), info is null");
        } else if (!TextUtils.isEmpty(videoInfo.path)) {
            // A video over the plan limit, or a path that no longer exists, is skipped without
            // feedback; for a missing path the importing dialog is closed.
            if (!PlanLimits.enforceClientBodySizeLimit(videoInfo.path)) {
                if (FileTypeUtil.containsVideo(Arrays.asList(videoInfo.path))) {
                    if (this.view != null) {
                        this.view.showImportingDialog();
                    }

                }

                // The File is final so the nested callbacks can reuse it for its name and absolute
                // path.
                final File file = new File(videoInfo.path);
                if (file.exists()) {
                    this.resolveUniqueName(null, file.getName(), new ResultCallback<String>() {
                        @Override
                        public void onCompleted(String name) {
                            if (BinderFlowPresenter.this.fileImportInteractor == null) {
                                return;
                            }

                            // The importing dialog is hidden on both outcomes; an error is also
                            // reported through onUploadError.
                            Response task = BinderFlowPresenter.this.fileImportInteractor.createVideoFile(null, file.getAbsolutePath(), name, videoInfo.width, videoInfo.height, videoInfo.duration, videoInfo.thumbnailPath, videoInfo.orientation, true, null, new ResultCallback<BinderFile>() {
                                @Override
                                public void onCompleted(BinderFile item) {
                                    Log.i(TAG, "createVideoFile onCompleted()");
                                    if (BinderFlowPresenter.this.view != null) {
                                        BinderFlowPresenter.this.view.hideImportingDialog();
                                    }

                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "createVideoFile onError(), errorCode={}, message={}", errorCode, message);
                                    if (BinderFlowPresenter.this.view != null) {
                                        BinderFlowPresenter.this.view.hideImportingDialog();
                                    }

                                    if (BinderFlowPresenter.this.view != null) {
                                        BinderFlowPresenter.this.view.onUploadError(errorCode, message);
                                    }

                                }
                            });
                            BinderFlowPresenter.this.handleCreateFileResponse(task);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                } else if (this.view != null) {
                    this.view.hideImportingDialog();
                }
            }
        }
    }

    public void uploadFiles(BinderEntity parent, List<String> paths, boolean overwrite) {
        // Null or empty paths are only logged. Paths that break the cloud limit for names are
        // skipped without a dialog.
        if (paths != null && !paths.isEmpty()) {
            if (!PlanLimits.enforceUserCloudLimitForNames(paths)) {
                if (FileTypeUtil.containsVideo(paths)) {
                    if (this.view != null) {
                        this.view.showImportingDialog();
                    }

                }

                // The binder's files are fetched once. Each path's name is then made unique
                // against that list and uploaded separately, and a failed fetch only closes the
                // dialog.
                this.activityInteractor.fetchSubFiles(null, new ResultCallback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> result) {
                        Iterator<String> iterator = paths.iterator();

                        while (iterator.hasNext()) {
                            String path = iterator.next();
                            File file = new File(path);
                            String name = FileUtils.getUniqueFileName(file.getName(), result);
                            BinderFlowPresenter.this.uploadResourceFile(parent, path, name, overwrite);
                        }

                    }

                    @Override
                    public void onError(int errCode, String message) {
                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.hideImportingDialog();
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "uploadFile path is null");
        }
    }

    public void uploadResourceFile(BinderEntity parent, String path, String name, boolean overwrite) {
        // Without flowInteractor the upload is skipped, and any importing dialog shown by the
        // caller stays open.
        if (this.flowInteractor != null) {
            final File file = new File(path);
            this.flowInteractor.uploadResource(parent, path, name, new ResultCallback<ResultList>() {
                @Override
                public void onCompleted(ResultList result) {
                    // The dialog is hidden when each single upload finishes. In a batch, the first
                    // finished file closes it.
                    if (BinderFlowPresenter.this.view != null) {
                        BinderFlowPresenter.this.view.hideImportingDialog();
                    }

                    // Only in overwrite mode is the first returned item passed to onFileUploaded,
                    // and only if it is a BinderFile, under the local file's name.
                    if (overwrite) {
                        List<BaseEntity> resourceList = result.getItems();
                        if (resourceList != null && !resourceList.isEmpty()) {
                            BaseEntity resource = resourceList.get(0);
                            if (resource instanceof BinderFile) {
                                BinderFlowPresenter.this.onFileUploaded(file.getName(), (BinderFile) resource);
                            }
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, errMsg);
                    if (BinderFlowPresenter.this.view != null) {
                        BinderFlowPresenter.this.view.hideImportingDialog();
                    }

                    if (BinderFlowPresenter.this.view != null) {
                        BinderFlowPresenter.this.view.onUploadError(errorCode, errMsg);
                    }

                }
            });
        }
    }

    protected void onFileUploaded(String fileName, BinderFile file) {
        // The default applies the "PDF" type to the uploaded file; subclasses can replace this
        // hook.
        if (file != null) {
            DocumentUtil.applyFileType(file, "PDF");
        }
    }

    protected void createReferences(List<BinderFile> binderFiles, List<BinderFolder> folders) {
        // Links existing files and folders to the flow. Before flowInteractor exists this does
        // nothing, and failures are only logged.
        if (this.flowInteractor != null) {
            this.flowInteractor.createReferences(binderFiles, folders, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }

    }

    private void resolveUniqueName(BinderEntity parent, String name, final ResultCallback<String> callback) {
        // Unique names are checked against the files of parent. A null parent, as every caller
        // here passes, uses the subscription's default scope. An error is turned into
        // onCompleted(null), so callers' own onError branches never run through this helper.
        this.activityInteractor.fetchSubFiles(parent, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                String uniqueName = FileUtils.getUniqueFileName(name, result);
                callback.onCompleted(uniqueName);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onCompleted(null);
            }
        });
    }

    private void resolveUniqueNames(BinderEntity parent, final List<BinderFile> files, final ResultCallback<List<String>> callback) {
        this.activityInteractor.fetchSubFiles(parent, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                // The names follow the order of files, one per file. On error the callback gets a
                // null list instead.
                List<String> names = new ArrayList<>(files.size());
                Iterator<BinderFile> iterator = files.iterator();

                while (iterator.hasNext()) {
                    BinderFile file = iterator.next();
                    String nameToCheck = file.getName();
                    String realName = FileUtils.getUniqueFileName(nameToCheck, result);
                    names.add(realName);
                }

                callback.onCompleted(names);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onCompleted(null);
            }
        });
    }

    public void createImageFile(CreateFileInfo.ImageCreateInfo imageInfo) {
        // Images over the client body size limit are dropped without feedback.
        if (PlanLimits.enforceClientBodySizeLimit(imageInfo.path)) {
            return;
        }

        if (this.fileImportInteractor == null) {
            return;
        }

        // This changes the caller's ImageCreateInfo. The original path is sent only when
        // useOriginal ends up true.
        if (imageInfo.isOriginal) {
            imageInfo.useOriginal = true;
        }

        this.resolveUniqueName(null, (new File(imageInfo.path)).getName(), new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (BinderFlowPresenter.this.fileImportInteractor == null) {
                    return;
                }
                Response task = BinderFlowPresenter.this.fileImportInteractor.createImageFile(null, imageInfo.path, name, imageInfo.width, imageInfo.height, imageInfo.orientation, imageInfo.useOriginal ? imageInfo.originalPath : null, true, null, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile item) {
                        Log.i(TAG, "createImageFile onCompleted()");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Creation errors are reported through onUploadError.
                        Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);
                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.onUploadError(errorCode, message);
                        }

                    }
                });
                BinderFlowPresenter.this.handleCreateFileResponse(task);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    // A pending create request already carries the new file id, so the reference can be added right away.
    protected void handleCreateFileResponse(Response task) {
        if (task != null) {
            // Only a PENDING request is inspected; other statuses add no reference here.
            if (task.getStatus() == Response.Status.PENDING) {
                BinderFile binderFile = null;
                DataNode data = task.getData();
                if (data != null) {
                    // The id comes from the first entry's "item_id" in the "file_id" list. If that
                    // list is missing or empty, a plain "file_id" string is read instead. Example:
                    // a list whose first entry has item_id "a1" gives "a1". A non-empty list whose
                    // first entry is null gives no id and no reference.
                    List<DataNode> fileIdList = data.getDataList("file_id");
                    String fileId = null;
                    if (fileIdList != null && !fileIdList.isEmpty()) {
                        DataNode fileIdData = fileIdList.get(0);
                        if (fileIdData != null) {
                            fileId = fileIdData.getString("item_id");
                        }
                    } else {
                        fileId = data.getString("file_id");
                    }

                    Log.d(TAG, "handleCreateFileResponse(), id={}", fileId);
                    if (!TextUtils.isEmpty((CharSequence) fileId)) {
                        binderFile = new BinderFile();
                        binderFile.setId(fileId);
                        // The stub file carries only the id and flowBinder's binder id, which is
                        // enough for createReferences.
                        binderFile.setBinderId(this.flowBinder.getBinderId());
                    }
                }

                if (binderFile != null) {
                    this.createReferences(Arrays.asList(binderFile), null);
                }
            }

        }
    }

    public void createWhiteboardFile(final int width, final int height, String fileName) {
        this.resolveUniqueName(null, fileName, new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (BinderFlowPresenter.this.fileImportInteractor == null) {
                    return;
                }

                // The callback returns the created file, so the view is told about it and the
                // reference is added directly, without handleCreateFileResponse.
                BinderFlowPresenter.this.fileImportInteractor.createWhiteboardFile(null, width, height, name, true, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.onFileCreated(binderFile);
                        }

                        if (binderFile != null) {
                            BinderFlowPresenter.this.createReferences(Arrays.asList(binderFile), null);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    public void createWebFile(final String url, String title, final int width, final int height, final String docFmt) {
        this.resolveUniqueName(null, title, new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                if (BinderFlowPresenter.this.fileImportInteractor == null) {
                    return;
                }
                // The reference is added from the callback's file; the view is not notified here.
                BinderFlowPresenter.this.fileImportInteractor.createWebFile(null, url, name, width, height, docFmt, true, null, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (binderFile != null) {
                            BinderFlowPresenter.this.createReferences(Arrays.asList(binderFile), null);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void importDesktopFiles(Agent agent, Folder selectedFolder) {
        // Both the agent and the folder are required. A new importer is created per call and
        // cleaned up on both outcomes.
        if (agent != null && selectedFolder != null) {
            if (this.view != null) {
                this.view.showProgress();
            }

            OrgMember orgMember = SessionImpl.getInstance().getCurrentUser();
            final FileImporter importer = new FileImporterImpl();
            importer.init(orgMember, null);
            if (this.flowBinder != null) {
                // Files are imported into the board's object id rather than the binder id.
                importer.importFiles(agent, selectedFolder, this.flowBinder.getBoard().getObjectId(), new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        Log.i(TAG, "import desktop files - import files successfully!");
                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.hideProgress();
                        }

                        if (importer != null) {
                            importer.cleanup();
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.hideProgress();
                        }

                        if (BinderFlowPresenter.this.view != null) {
                            BinderFlowPresenter.this.view.onUploadError(errorCode, errorMessage);
                        }

                        if (importer != null) {
                            importer.cleanup();
                        }

                    }
                });
            }

        }
    }

    public void copyFiles(String binderId, List<BinderFile> files) {
        // The binderId parameter shadows the field. Files that already live in this binder are
        // only linked to the flow, with no copy.
        if (TextUtils.equals(binderId, this.flowBinder.getBinderId())) {
            this.createReferences(files, null);
        } else {
            // Names are made unique against this binder's files before the copy. If that fails,
            // the copy still runs with a null name list.
            this.resolveUniqueNames(null, files, new ResultCallback<List<String>>() {
                @Override
                public void onCompleted(List<String> fileNames) {
                    // A temporary interactor is subscribed to the binder named by binderId. It is
                    // given this binder's id and is cleaned up on both outcomes.
                    final SubFileSubscriber interactor = new SubFileSubscriberImpl();
                    BinderObject destBinder = new BinderObject();
                    destBinder.setBinderId(binderId);
                    interactor.subscribe(destBinder, null, null);
                    // The feature flag's value is passed through as the suppress-feed argument.
                    interactor.copyFiles(files, BinderFlowPresenter.this.flowBinder.getBinderId(), null, fileNames, FeatureFlags.getInstance().getBoolean(R.bool.enable_suppress_feed_for_copy_file), false, new ResultCallback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> files) {
                            interactor.cleanup();
                            if (files != null) {
                                // The returned copies, not the originals, are linked to the flow.
                                BinderFlowPresenter.this.createReferences(files, null);
                            }

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, message);
                            interactor.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }

    }

    public void sendActivityReply(Post message, String body, List<String> mentions) {
        if (this.flowInteractor != null) {
            // Uses the same tag conversion and null plain text rule as sendTextMessage, but sends
            // the reply through flowInteractor against the given post.
            Iterator itr = BBCodeHelper.getTagReplacements().entrySet().iterator();
            String markup = body;

            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                markup = markup.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String plainText = body;
            if (markup.equals(body)) {
                plainText = null;
            }

            this.flowInteractor.sendComment(message, markup, plainText, mentions, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

    }

    public boolean isBoardDeleted() {
        return (this.flowBinder != null && this.flowBinder.getBoard().isDeleted());
    }

    @Override
    public void attachView(T view) {
        super.attachView(view);
        this.view = view;
        // Id precedence is binderId, then initialBinder's board id, then a ChatSession base
        // object's board id. With no id, only the view is stored.
        String currentId = this.binderId;
        if (TextUtils.isEmpty(currentId)) {
            if (this.initialBinder != null) {
                currentId = this.initialBinder.getBoardId();
            }
            if (TextUtils.isEmpty(currentId) && this.baseObject != null && this.baseObject instanceof ChatSession) {
                currentId = ((ChatSession) this.baseObject).getBoardId();
            }
        }

        if (!TextUtils.isEmpty(currentId)) {
            this.showProgress();
            // This replaces the Binder2 and the helpers that initialize created, so they all point
            // at the resolved id. Earlier subscribing helpers are cleaned up before they are
            // replaced.
            this.flowBinder = new BinderObject();
            this.flowBinder.setBinderId(currentId);
            // The listener is set before loadBinder, so the load's callbacks, starting with
            // onBinderLoaded, reach this presenter.
            this.infoInteractor.setListener(this);
            this.infoInteractor.loadBinder(this.flowBinder, null);
            this.fileImportInteractor = new ChatContentCreatorImpl();
            this.fileImportInteractor.init(this.flowBinder);
            this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(currentId, "ChatController");
            if (this.chatController != null) {
                // The chat content filter is wired only when a chat controller is registered for
                // this binder id.
                this.fileImportInteractor.setChatContentFilteredListener(this.chatController.getChatContentFilteredListener());
            }

            if (this.commentInteractor != null) {
                this.commentInteractor.cleanup();
            }
            this.commentInteractor = new ItemManagerImpl();
            this.commentInteractor.subscribeItems(this.flowBinder, this);
            if (this.activityInteractor != null) {
                this.activityInteractor.cleanup();
            }
            this.activityInteractor = new SubFileSubscriberImpl();
            this.activityInteractor.subscribe(this.flowBinder, null, null);
        }

    }

    public void postFlowSyncEvent() {
        // Event 194 is posted with no binder attached.
        BinderEvent event = new BinderEvent(194);
        BinderEventBus.getInstance().post(event);
    }

    private void postFlowReloadEvent() {
        // Event 197 is posted; onActivitiesDeleted uses it when a type 606 feed goes away.
        BinderEvent event = new BinderEvent(197);
        BinderEventBus.getInstance().post(event);
    }

    public void setNotificationSuppressed(boolean isSuppressed) {
        this.notificationSuppressed = isSuppressed;
        // Turning suppression on clears notifications at once, which also marks the board read.
        // Turning it off changes nothing else.
        if (this.notificationSuppressed) {
            this.clearNotifications();
        }

    }

    public void sendActivityMessage(Feed activity, String body, List<String> mentions) {
        if (this.commentInteractor != null) {
            Iterator itr = BBCodeHelper.getTagReplacements().entrySet().iterator();
            String markup = body;

            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                markup = markup.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            // Unlike sendTextMessage, an unchanged body gives an empty plain text rather than
            // null.
            String plainText = body;
            if (markup.equals(body)) {
                plainText = "";
            }

            // The tagged markup is attached to the given activity through the comment interactor;
            // failures are only logged.
            this.commentInteractor.addItemTags(activity, markup, plainText, mentions, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

    }

    public void setBookmarked(boolean bookmarked) {
        if (this.flowInteractor != null) {
            // Failures are logged, and the view is not notified either way.
            this.flowInteractor.setBookmark(bookmarked, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

    }

    public void setBaseObject(K obj) {
        // The value can be overwritten by the flow's own base object once initFlowInteractor
        // succeeds.
        this.baseObject = obj;
    }

    /** The user may change the flow: its binder is not read-only. */
    public boolean isEditable() {
        // A null flowBinder counts as not editable.
        return this.flowBinder != null && !this.flowBinder.isReadOnly();
    }

    /** The binder's restrictions keep its members from adding content. */
    public boolean isRestricted() {
        return this.flowBinder != null && BinderUtils.isRestricted(this.flowBinder);
    }

    /** There is nobody to mention in a one-on-one binder but its other member. */
    public boolean isMentionDisabled() {
        return this.flowBinder != null && this.flowBinder.isOneOnOne();
    }

    /** The flow's todo is assigned to someone. */
    public boolean isAssignedFlow() {
        return this.binder != null && this.binder.getAssignee() != null;
    }

    /** Of an assigned flow, its assignee may delete its attachments. */
    public boolean canDelete() {
        // Both conditions must hold. An unassigned flow, or one assigned to another user, gives
        // false.
        return isAssignedFlow() && this.binder.getAssignee().isMyself();
    }

    public void unmarkTodo() {
        if (this.flowInteractor != null) {
            this.flowInteractor.removeTodo(null);
        }
    }

    /** A recorded voice message, attached to the flow. */
    public void createAudioFeed(String audioPath) {
        // Goes through uploadFiles with no parent and without overwrite, so the cloud-limit check,
        // unique naming and importing dialog all apply, and onFileUploaded is not called.
        uploadFiles(null, Arrays.asList(audioPath), false);
    }

    public void uploadAudio(String path, long byteSize, String title) {
        // Uploads the single path exactly as createAudioFeed does.
        uploadFiles(null, Arrays.asList(path), false);
    }
}
