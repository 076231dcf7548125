/*
 * Represents one activity entry of a binder and exposes its data through getters that read keyed
 * values from the base entity. Id-valued keys are turned into child entities that carry that id
 * plus a binder id. Many getters cache the child in a field, rebuild it only when the stored id
 * changes, and return null when the id is empty. An offline flag, fixed at construction or changed
 * with setOffline, makes a few getters return fields filled through setters, and those setters
 * throw while the feed is online. Three list getters send a RETRIEVE_LIST request through the
 * client and fill the list they return from the response callback.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.handler.JsonRequestListener;
import com.belrazo.isdk.protocol.JsonData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed type codes 606, 1200 and 1222 select branches in getFlowReferenceItems, getActor,
 * isTransactionStarted and isDisplayStatusEmpty.
 */
public class Feed extends BaseEntity {
    private static final String LOG_TAG = Feed.class.getSimpleName();

    /**
     * Cached child entities. Each matching getter keeps its instance while the stored id is
     * unchanged, so repeated calls return the same object, and replaces it when the id changes.
     */
    private ChatSession activityTodo;

    private BinderFile file;

    private BinderEntity folder;

    private BinderFlow feedActivityFlow;

    private SignatureFile feedSignatureFile;

    private SignatureFile feedOriginalSignatureFile;

    private ChatSession todo;

    private Binder3 meet;

    private FeedResource resource;

    private FeedResource originalResource;

    /**
     * Created on first use and reused by every call to getEmailAttachmentFiles, so all callers
     * share one list that each call clears and refills.
     */
    private List<FeedResource> emailAttachmentFiles;

    private Actor actor;

    private Signee feedSignatureSignee;

    private Binder2 binder;

    private Binder3 userBoard;

    private Post boardComment;

    private Post pageComment;

    private Post flowComment;

    private Post todoComment;

    private BinderTransaction transaction;

    private Actor ownerDelegate;
    private PositionComment pagePositionComment;
    private Attachment mFirstPage;
    /**
     * Zero means the value has not been read yet. Online, getFeedType loads 'type' and keeps any
     * nonzero result, so a stored type of 0 is read again on every call. Offline this field is
     * ignored in favour of type.
     */
    private int feedType = 0;

    /**
     * Decides whether getters read the base entity or the fields set by the offline-only setters.
     * Defaults to false through the no-argument constructor.
     */
    private boolean mIsOffline = false;
    public Feed() {
        this(false);
    }

    /**
     * Set only through setProgress and setProgressType, in either mode. Read only by
     * getProgressPercent and getProgressType.
     */
    private float progress;
    private int progressType;

    /**
     * Online, getCreatedTime overwrites this from 'created_time' on each call. Offline it holds
     * only what setCreatedTime stored, 0 by default.
     */
    private long createdTime;

    /**
     * Feed type used while offline. getFeedType returns it unchanged, and it stays 0 until setType
     * is called.
     */
    private int type;

    /**
     * Offline file name that getFileDisplayName uses when no file entity exists.
     */
    private String fileName;

    public Feed(boolean isOffline) {
        mIsOffline = isOffline;
    }

    /**
     * Builds an online feed with only its object and binder ids set. Nothing is fetched here; each
     * getter reads its own key when it is called.
     */
    public static Feed create(String feedId, String binderId) {
        Feed feed = new Feed();
        feed.setObjectId(feedId);
        feed.setBinderId(binderId);
        return feed;
    }

    public String getFileName() {
        return super.getStringValue("file_name");
    }

    public boolean isMeetDeleted() {
        return super.getBooleanValue("is_meet_deleted");
    }

    public String getSignatureName() {
        return super.getStringValue("signature_name");
    }

    public boolean isMeetFeed() {
        return super.getBooleanValue("is_meet_feed");
    }

    public String getDescription() {
        return null;
    }

    /**
     * With 'file' set to F1, the first call creates a BinderFile F1 in this feed's binder and
     * later calls return that same instance. When the key changes to F2 a new instance replaces
     * it, and an empty key clears the cache and yields null.
     */
    public BinderFile getFile() {
        String fileId = super.getStringValue("file");
        if (!TextUtils.isEmpty(fileId)) {
            if (file == null || !TextUtils.equals(file.getId(), fileId)) {
                file = new BinderFile();
                file.setObjectId(fileId);
                file.setBinderId(binderId);
            }
        } else {
            file = null;
        }
        return file;
    }

    public boolean isOffline() {
        return mIsOffline;
    }

    public int getFilesCount() {
        return (int) super.getLongValue("files_count");
    }

    /**
     * Only type 1222 feeds can qualify. getDisplayStatus never returns null, so a missing or
     * unparsable status also counts as empty here.
     */
    public boolean isDisplayStatusEmpty() {
        return getFeedType() == 1222 && getDisplayStatus().length() == 0;
    }

    /**
     * Prefers the cached file entity's name. Without one, an offline feed uses the name stored by
     * setFileName and an online feed uses the 'file_name' key.
     */
    public String getFileDisplayName() {
        if (getFile() != null) {
            return getFile().getName();
        }
        return mIsOffline ? fileName : super.getStringValue("file_name");
    }

    public String getViewToken() {
        return super.getStringValue("view_tokens_token");
    }

    public boolean isPositionComment() {
        return super.getBooleanValue("is_position_comment");
    }

    /**
     * Builds a new BinderFile for each id on every call without caching, so the objects differ
     * between calls. A missing array yields an empty list, never null.
     */
    public List<BinderFile> getFiles() {
        List<BinderFile> result = new ArrayList<BinderFile>();
        ArrayList<String> fileIds = super.getStringArrayValue("files");
        if (fileIds != null) {
            for (String id : fileIds) {
                BinderFile file = new BinderFile();
                file.setObjectId(id);
                file.setBinderId(binderId);
                result.add(file);
            }
        }
        return result;
    }

    public boolean isPositionCommentReply() {
        return super.getBooleanValue("is_position_comment_reply");
    }

    /**
     * Same id-keyed cache as getFile, here for the attachment named by 'first_page'.
     */
    public Attachment getFirstPage() {
        String firstPageId = super.getStringValue("first_page");
        if (!TextUtils.isEmpty(firstPageId)) {
            if (mFirstPage == null || !TextUtils.equals(mFirstPage.getId(), firstPageId)) {
                mFirstPage = new Attachment();
                mFirstPage.setObjectId(firstPageId);
                mFirstPage.setBinderId(binderId);
            }
        } else {
            mFirstPage = null;
        }
        return mFirstPage;
    }

    public boolean isFeedSelfSign() {
        return super.getBooleanValue("feed_is_self_sign");
    }

    /**
     * Not cached: each call with a non-empty 'flow' id creates a new BinderFlow, so getTarget and
     * other callers get a fresh object each time.
     */
    public BinderFlow getFlow() {
        String flowId = super.getStringValue("flow");
        BinderFlow flow;
        if (!TextUtils.isEmpty(flowId)) {
            flow = new BinderFlow();
            flow.setObjectId(flowId);
            flow.setBinderId(binderId);
        } else {
            flow = null;
        }
        return flow;
    }

    /**
     * Goes through getActor, including its signature-file case for type 1200, and treats a null
     * actor as not myself.
     */
    public boolean isActorMyself() {
        BaseUser user = getActor();
        if (user == null) {
            return false;
        }
        return user.isMyself();
    }

    /**
     * Offline the key is not read. The instance cached during the last online read is returned, or
     * null if it was never read online, because no setter fills this field.
     */
    public Post getFlowComment() {
        if (!mIsOffline) {
            String flowCommentId = super.getStringValue("flow_comment");
            if (!TextUtils.isEmpty(flowCommentId)) {
                if (flowComment == null || !TextUtils.equals(flowComment.getId(), flowCommentId)) {
                    flowComment = new Post();
                    flowComment.setObjectId(flowCommentId);
                    flowComment.setBinderId(binderId);
                }
            } else {
                flowComment = null;
            }
        }
        return flowComment;
    }

    public boolean isServerFeed() {
        return super.getBooleanValue("is_server_feed");
    }

    /**
     * Creates a new ReferenceFolder on each call, like getFlow. getFlowReferenceItems uses it for
     * every feed type except 606.
     */
    public ReferenceFolder getFlowReference() {
        String flowRefId = super.getStringValue("flow_reference");
        ReferenceFolder flowReference;
        if (!TextUtils.isEmpty(flowRefId)) {
            flowReference = new ReferenceFolder();
            flowReference.setObjectId(flowRefId);
            flowReference.setBinderId(binderId);
        } else {
            flowReference = null;
        }
        return flowReference;
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getBooleanValue("todo_attachment_is_deleted");
    }

    public BinderEntity getFolder() {
        String idFolder = super.getStringValue("folder");
        if (!TextUtils.isEmpty(idFolder)) {
            if (folder == null || !TextUtils.equals(folder.getId(), idFolder)) {
                folder = new BinderEntity();
                folder.setObjectId(idFolder);
                folder.setBinderId(binderId);
            }
        } else {
            folder = null;
        }
        return folder;
    }

    public boolean isTodoFeed() {
        return super.getBooleanValue("is_todo_feed");
    }

    /**
     * Prefers the folder entity's name and falls back to the 'folder_name' key only when 'folder'
     * is empty. A folder entity whose name is empty is not replaced by the key.
     */
    public String getFolderName() {
        BinderEntity binderEntity = getFolder();
        if (binderEntity != null) {
            return binderEntity.getName();
        }
        return super.getStringValue("folder_name");
    }

    /**
     * True only when the feed type is 1222 and 'transaction_status' is 10 at the same time; either
     * value alone is not enough.
     */
    public boolean isTransactionStarted() {
        return getFeedType() == 1222 &&
                getTransactionStatus() == 10;
    }

    /**
     * Never returns null. An empty 'userboard' gives a blank Meet2. Otherwise a Binder3 is keyed
     * by the signed-in user's id from the client as binder id plus the board id, then converted
     * with toMeet.
     */
    public Meet2 getUserBoard() {
        Meet2 meet = new Meet2();
        String boardId = super.getStringValue("userboard");
        if (!TextUtils.isEmpty(boardId)) {
            if (userBoard == null || !TextUtils.equals(boardId, userBoard.getId())) {
                Binder3 board = new Binder3();
                board.setBinderId(client.getUserId());
                board.setObjectId(boardId);
                meet = board.toMeet();
            }
        }
        return meet;
    }

    public int getMeetLastStatus() {
        return super.getIntValue("meet_last_status");
    }

    public long getMeetEndedTime() {
        return super.getLongValue("meet_ended_time");
    }

    public String getSessionRecordingName() {
        return super.getStringValue("session_recording_name");
    }

    public long getSessionRecordingSequence() {
        return super.getLongValue("session_recording_sequence");
    }

    public String getSessionRecordingUrl() {
        return super.getStringValue("session_recording_url");
    }

    public long getMeetScheduleEndTime() {
        return super.getLongValue("meet_schedule_end_time");
    }

    public long getMeetScheduleStartTime() {
        return super.getLongValue("meet_schedule_start_time");
    }

    public long getMeetStartedTime() {
        return super.getLongValue("meet_started_time");
    }

    public String getMeetTopic() {
        return super.getStringValue("meet_topic");
    }


    /**
     * Same id-keyed cache as getResource, but held in its own field, so the two never share an
     * instance.
     */
    public FeedResource getOriginalResource() {
        String resourceId = super.getStringValue("original_resource");
        if (!TextUtils.isEmpty(resourceId)) {
            if (originalResource == null || !TextUtils.equals(originalResource.getId(), resourceId)) {
                originalResource = new FeedResource();
                originalResource.setObjectId(resourceId);
                originalResource.setBinderId(binderId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    /**
     * Kept separate from the feedSignatureFile cache and keyed by 'feed_original_signature_file'.
     */
    public SignatureFile getFeedOriginalSignatureFile() {
        String feedOriginalSignatureFileId = super.getStringValue("feed_original_signature_file");
        if (!TextUtils.isEmpty(feedOriginalSignatureFileId)) {
            if (feedOriginalSignatureFile == null || !TextUtils.equals(feedOriginalSignatureFile.getId(), feedOriginalSignatureFileId)) {
                feedOriginalSignatureFile = new SignatureFile();
                feedOriginalSignatureFile.setObjectId(feedOriginalSignatureFileId);
                feedOriginalSignatureFile.setBinderId(binderId);
            }
        } else {
            feedOriginalSignatureFile = null;
        }
        return feedOriginalSignatureFile;
    }

    public Post getPageComment() {
        String pageCommentId = super.getStringValue("page_comment");
        if (!TextUtils.isEmpty(pageCommentId)) {
            if (pageComment == null || !TextUtils.equals(pageComment.getId(), pageCommentId)) {
                pageComment = new Post();
                pageComment.setObjectId(pageCommentId);
                pageComment.setBinderId(binderId);
            }
        } else {
            pageComment = null;
        }
        return pageComment;
    }

    public int getPagesCount() {
        return super.getIntValue("pages_count");
    }

    /**
     * The listener appends to the same list that is returned at once, so its contents depend on
     * when the client invokes the listener relative to this return. Each page id becomes an
     * Attachment in this feed's binder.
     */
    public List<Attachment> getPages() {
        List<Attachment> pages = new ArrayList<Attachment>();
        String rId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(rId);
        request.setObjectId(objectId);
        request.setBinderId(binderId);
        request.setArgument("property", "pages");

        client.sendRequest(request, new JsonRequestListener() {
            @Override
            public void onResponse(JsonResponse response, String error) {
                // Only a SUCCESS status adds pages. Any other status, or a missing 'pages' list,
                // leaves the returned list empty.
                if (response.getStatus() == JsonResponse.Status.SUCCESS) {
                    List<JsonData> array = response.getData().getList("pages");
                    if (array != null) {
                        for (JsonData json : array) {
                            String id = json.getString("id");
                            Attachment attachment = new Attachment();
                            attachment.setObjectId(id);
                            attachment.setBinderId(binderId);
                            pages.add(attachment);
                        }
                    }
                }
            }

        });
        return pages;
    }

    public void setOffline(boolean offline) {
        if (mIsOffline != offline)
            mIsOffline = offline;
    }

    public int getPinnedContentType() {
        return super.getIntValue("pinned_content_type");
    }

    /**
     * Reads 'page_position_comment', a different key from the 'page_comment' used by
     * getPageComment, and caches the result in its own field.
     */
    public PositionComment getPagePositionComment() {
        String pageCommentId = super.getStringValue("page_position_comment");
        if (!TextUtils.isEmpty(pageCommentId)) {
            if (pagePositionComment == null || !TextUtils.equals(pagePositionComment.getId(), pageCommentId)) {
                pagePositionComment = new PositionComment();
                pagePositionComment.setObjectId(pageCommentId);
                pagePositionComment.setBinderId(binderId);
            }
        } else {
            pagePositionComment = null;
        }
        return pagePositionComment;
    }

    public FeedResource getResource() {
        String resourceId = super.getStringValue("resource");
        if (!TextUtils.isEmpty(resourceId)) {
            if (resource == null || !TextUtils.equals(resource.getId(), resourceId)) {
                resource = new FeedResource();
                resource.setObjectId(resourceId);
                resource.setBinderId(binderId);
            }
        } else {
            resource = null;
        }
        return resource;
    }

    /**
     * Null when 'resource' is empty; otherwise the resource entity's own name.
     */
    public String getResourceName() {
        FeedResource resourceEntity = getResource();
        if (resourceEntity != null) {
            return resourceEntity.getName();
        }
        return null;
    }

    public BinderFlow getFeedActivityFlow() {
        String feedActivityFlowId = super.getStringValue("feed_activity_flow");
        if (!TextUtils.isEmpty(feedActivityFlowId)) {
            if (feedActivityFlow == null || !TextUtils.equals(feedActivityFlow.getId(), feedActivityFlowId)) {
                feedActivityFlow = new BinderFlow();
                feedActivityFlow.setObjectId(feedActivityFlowId);
                feedActivityFlow.setBinderId(binderId);
            }
        } else {
            feedActivityFlow = null;
        }
        return feedActivityFlow;
    }

    public String getSenderEmail() {
        return super.getStringValue("sender_email");
    }

    public ChatSession getActivityTodo() {
        String activityTodoId = super.getStringValue("activity_todo");
        if (!TextUtils.isEmpty(activityTodoId)) {
            if (activityTodo == null || !TextUtils.equals(activityTodo.getId(), activityTodoId)) {
                activityTodo = new ChatSession();
                activityTodo.setObjectId(activityTodoId);
                activityTodo.setBinderId(binderId);
            }
        } else {
            activityTodo = null;
        }
        return activityTodo;
    }

    /**
     * Online, each call refreshes the field from 'created_time'. Offline it returns whatever
     * setCreatedTime stored, or the last value read online.
     */
    public long getCreatedTime() {
        if (!mIsOffline) {
            createdTime = super.getLongValue("created_time");
        }
        return createdTime;
    }

    /**
     * Unlike most children, the meet takes the signed-in user's id from the client as its binder
     * id rather than this feed's binderId. It is cached by meet id like the others.
     */
    public Binder3 getMeet() {
        String meetId = super.getStringValue("meet");
        if (!TextUtils.isEmpty(meetId)) {
            if (meet == null || !TextUtils.equals(meet.getId(), meetId)) {
                meet = new Binder3();
                meet.setObjectId(meetId);
                meet.setBinderId(client.getUserId());
            }
        } else {
            meet = null;
        }
        return meet;
    }

    public Actor getActor() {
        // For feed type 1200 with a signature file in status 30, the file's creator is the actor
        if (getFeedType() == 1200) {
            // This check runs before the offline branch, so even an offline type 1200 feed returns
            // the signature file's creator when that file's status is 30.
            SignatureFile feedSignatureFile = getFeedSignatureFile();
            if (feedSignatureFile != null && feedSignatureFile.getStatus() == 30) {
                return feedSignatureFile.getCreator();
            }
        }
        // Online, an empty 'actor' id replaces the cache with a new blank Actor on every call, so
        // the online result is never null. Offline, the actor from setActor or from the last
        // online read is returned.
        String actorId = null;
        if (!mIsOffline) {
            actorId = super.getStringValue("actor");
            if (!TextUtils.isEmpty(actorId)) {
                if (actor == null || !TextUtils.equals(actor.getId(), actorId)) {
                    actor = new Actor();
                    actor.setObjectId(actorId);
                    actor.setBinderId(binderId);
                }
            } else {
                actor = new Actor();
            }
        }
        // Null can only occur offline, when setActor was never called and nothing was cached
        // online. The warnings record the id, mode and type, and null is still returned.
        if (actor == null) {
            Log.w(LOG_TAG, "getActor(), id={}", actorId);
            Log.w(LOG_TAG, "getActor(), mIsOffline={}", mIsOffline);
            Log.w(LOG_TAG, "getActor(), feed type={}", getFeedType());
        }
        return actor;
    }

    public long getFeedSequence() {
        return super.getLongValue("feed_sequence");
    }

    /**
     * This throws a NullPointerException when getActor returns null, which can happen offline if
     * setActor was never called, or when a matching signature file has no creator.
     */
    public String getActorId() {
        return getActor().getId();
    }

    public SignatureFile getFeedSignatureFile() {
        String feedSignatureFileId = super.getStringValue("feed_signature_file");
        if (!TextUtils.isEmpty(feedSignatureFileId)) {
            if (feedSignatureFile == null || !TextUtils.equals(feedSignatureFile.getId(), feedSignatureFileId)) {
                feedSignatureFile = new SignatureFile();
                feedSignatureFile.setObjectId(feedSignatureFileId);
                feedSignatureFile.setBinderId(binderId);
            }
        } else {
            feedSignatureFile = null;
        }
        return feedSignatureFile;
    }

    public boolean isFavorite() {
        return super.getBooleanValue("is_favorite");
    }

    /**
     * Returns null rather than an empty list when the chosen reference id is empty or the
     * reference itself yields null.
     */
    public List<BaseEntity> getFlowReferenceItems() {
        List<BaseEntity> referenceItems = null;
        // For feed type 606 the reference files come from the todo reference list
        if (getFeedType() == 606) {
            ResourceList resourceList = getTodoReference();
            if (resourceList != null) {
                referenceItems = resourceList.getReferences();
            }
        } else {
            ReferenceFolder referenceFolder = getFlowReference();
            if (referenceFolder != null) {
                referenceItems = referenceFolder.getReferenceFiles();
            }
        }
        return referenceItems;
    }

    public Signee getFeedSignatureSignee() {
        String feedSignatureSigneeId = super.getStringValue("feed_signature_signee");
        if (!TextUtils.isEmpty(feedSignatureSigneeId)) {
            if (feedSignatureSignee == null || !TextUtils.equals(feedSignatureSignee.getId(), feedSignatureSigneeId)) {
                feedSignatureSignee = new Signee();
                feedSignatureSignee.setObjectId(feedSignatureSigneeId);
                feedSignatureSignee.setBinderId(binderId);
            }
        } else {
            feedSignatureSignee = null;
        }
        return feedSignatureSignee;
    }

    public Post getBoardComment() {
        if (!mIsOffline) {
            String boardCommentId = super.getStringValue("board_comment");
            if (!TextUtils.isEmpty(boardCommentId)) {
                if (boardComment == null || !TextUtils.equals(boardComment.getId(), boardCommentId)) {
                    boardComment = new Post();
                    boardComment.setObjectId(boardCommentId);
                    boardComment.setBinderId(binderId);
                }
            } else {
                boardComment = null;
            }
        }
        return boardComment;
    }

    public int getStatus() {
        return super.getIntValue("status");
    }

    public String getBoardId() {
        return super.getStringValue("board_id");
    }

    /**
     * The list is created only on the first id, so a missing or empty 'transaction_step_logs'
     * array yields null and callers must check for it. Each log is built from the feed's binder id
     * and the log id.
     */
    public List<BinderTransaction.TransactionStepLog> getTransactionStepLogs() {
        List<BinderTransaction.TransactionStepLog> steplogs = null;
        ArrayList<String> stepLogIds = super.getStringArrayValue("transaction_step_logs");
        if (stepLogIds != null) {
            for (String id : stepLogIds) {
                BinderTransaction.TransactionStepLog stepLog = new BinderTransaction.TransactionStepLog(binderId, id);
                if (steplogs == null) {
                    steplogs = new ArrayList<BinderTransaction.TransactionStepLog>();
                }
                steplogs.add(stepLog);
            }
        }
        return steplogs;
    }

    public String getBoardName() {
        return super.getStringValue("board_name");
    }

    /**
     * Same shape as getTransactionStepLogs: null for a missing or empty array, otherwise one
     * TransactionStep per id in this feed's binder.
     */
    public List<BinderTransaction.TransactionStep> getTransactionSteps() {
        List<BinderTransaction.TransactionStep> steps = null;
        ArrayList<String> stepIds = super.getStringArrayValue("transaction_steps");
        if (stepIds != null) {
            for (String id : stepIds) {
                BinderTransaction.TransactionStep step = new BinderTransaction.TransactionStep(binderId, id);
                if (steps == null) {
                    steps = new ArrayList<BinderTransaction.TransactionStep>();
                }
                steps.add(step);
            }
        }
        return steps;
    }

    /**
     * The local binderId shadows the field, and the Binder2 is cached by binder id rather than
     * object id. An empty binder id yields a new blank Binder2 on every call, never null.
     */
    public Binder2 getBinder() {
        String binderId = getBinderId();
        if (!TextUtils.isEmpty(binderId)) {
            if (this.binder == null || !TextUtils.equals(binderId, this.binder.getBinderId())) {
                this.binder = new Binder2();
                this.binder.setBinderId(binderId);
            }
        } else {
            this.binder = new Binder2();
        }
        return this.binder;
    }

    public long getTimestamp() {
        return super.getLongValue("timestamp");
    }

    public ChatSession getTodo() {
        String todoId = super.getStringValue("todo");
        if (!TextUtils.isEmpty(todoId)) {
            if (todo == null || !TextUtils.equals(todo.getId(), todoId)) {
                todo = new ChatSession();
                todo.setObjectId(todoId);
                todo.setBinderId(binderId);
            }
        } else {
            todo = null;
        }
        return todo;
    }

    /**
     * Returns a new Actor on each call for 'view_token_actor_file_as', or null when that key is
     * empty; no cache is kept.
     */
    public Actor getViewTokenActor() {
        Actor actor = null;
        String actorId = super.getStringValue("view_token_actor_file_as");
        if (!TextUtils.isEmpty(actorId)) {
            actor = new Actor();
            actor.setObjectId(actorId);
            actor.setBinderId(binderId);
        }
        return actor;
    }

    public Post getTodoComment() {
        String todoCommentId = super.getStringValue("todo_comment");
        if (!TextUtils.isEmpty(todoCommentId)) {
            if (todoComment == null || !TextUtils.equals(todoComment.getId(), todoCommentId)) {
                todoComment = new Post();
                todoComment.setObjectId(todoCommentId);
                todoComment.setBinderId(binderId);
            }
        } else {
            todoComment = null;
        }
        return todoComment;
    }

    /**
     * @return the current progress type
     **/
    public int getProgressType() {
        return progressType;
    }

    public long getTodoDueDate() {
        return super.getLongValue("todo_due_date");
    }

    public String getCurrentUserId() {
        return super.getStringValue("current_user_id");
    }

    /**
     * Not cached. getFlowReferenceItems reads its references only for feed type 606.
     */
    public ResourceList getTodoReference() {
        String todoRefId = super.getStringValue("todo_reference");
        ResourceList todoReference;
        if (!TextUtils.isEmpty(todoRefId)) {
            todoReference = new ResourceList();
            todoReference.setObjectId(todoRefId);
            todoReference.setBinderId(binderId);
        } else {
            todoReference = null;
        }
        return todoReference;
    }

    public String getCurrentUserToken() {
        return super.getStringValue("current_user_token");
    }

    public float getProgressPercent() {
        // Progress type 30 counts as complete; type 10 scales the fractional progress
        switch (progressType) {
            case 30:
                return 100.0f;
            case 10:
                // Example: with type 10 and progress 0.42 the result is 42.0, so progress is
                // scaled from a fraction of 1 to a percentage.
                return progress * 100.0f;
        }
        // Any other type, including the default 0, reports 0 regardless of progress.
        return 0.0f;
    }

    /**
     * Follows the same steps as getActor, without the signature-file case. Online, an empty
     * 'owner_delegate' gives a new blank Actor. Offline the last online value is returned; with no
     * setter for it, offline use before any online read ends in null and three warnings.
     */
    public Actor getOwnerDelegate() {
        String delegateId = null;
        if (!mIsOffline) {
            delegateId = super.getStringValue("owner_delegate");
            if (!TextUtils.isEmpty(delegateId)) {
                if (ownerDelegate == null || !TextUtils.equals(ownerDelegate.getId(), delegateId)) {
                    ownerDelegate = new Actor();
                    ownerDelegate.setObjectId(delegateId);
                    ownerDelegate.setBinderId(binderId);
                }
            } else {
                ownerDelegate = new Actor();
            }
        }
        if (ownerDelegate == null) {
            Log.w(LOG_TAG, "getDelegate(), id={}", delegateId);
            Log.w(LOG_TAG, "getDelegate(), mIsOffline={}", mIsOffline);
            Log.w(LOG_TAG, "getDelegate(), feed type={}", getFeedType());
        }
        return ownerDelegate;
    }

    /**
     * BinderTransaction.create builds the instance from the feed's binder id and the transaction
     * id. It stays cached until the id changes and is null when the id is empty.
     */
    public BinderTransaction getTransaction() {
        String transactionId = super.getStringValue("transaction");
        if (!TextUtils.isEmpty(transactionId)) {
            if (transaction == null || !TextUtils.equals(transaction.getId(), transactionId)) {
                transaction = BinderTransaction.create(binderId, transactionId);
            }
        } else {
            transaction = null;
        }
        return transaction;
    }

    public long getFlowDueDate() {
        return super.getLongValue("flow_due_date");
    }

    /**
     * Never returns null. A missing key yields an empty object, and a parse failure prints the
     * stack trace and also yields an empty object, which isDisplayStatusEmpty treats as empty.
     */
    public JSONObject getDisplayStatus() {
        JSONObject json = new JSONObject();
        String statusString = super.getStringValue("display_status");
        try {
            if (!TextUtils.isEmpty(statusString)) {
                json = new JSONObject(statusString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Depends on getEffectedUsers being filled by the time it returns. If the callback has not run
     * yet, the list is empty and this returns null.
     */
    public Actor getFirstEffectedUser() {
        List<Actor> arrays = getEffectedUsers();
        if (arrays != null && !arrays.isEmpty()) {
            return arrays.get(0);
        }
        return null;
    }

    public int getTransactionStatus() {
        return super.getIntValue("transaction_status");
    }

    /**
     * Same request pattern as getPages, for 'effected_users'. Each id becomes an Actor in this
     * feed's binder, and a non-success status leaves the list empty.
     */
    public List<Actor> getEffectedUsers() {
        List<Actor> result = new ArrayList<Actor>();
        String rId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(rId);
        request.setBinderId(binderId);
        request.setObjectId(objectId);
        request.setArgument("property", "effected_users");

        client.sendRequest(request, new JsonRequestListener() {
            @Override
            public void onResponse(JsonResponse response, String error) {
                if (response.getStatus() == JsonResponse.Status.SUCCESS) {
                    List<JsonData> array = response.getData().getList("effected_users");
                    if (array != null) {
                        for (JsonData json : array) {
                            Actor user = new Actor();
                            String id = json.getString("id");
                            user.setObjectId(id);
                            user.setBinderId(binderId);
                            result.add(user);
                        }
                    }
                }
            }
        });

        return result;
    }

    public String getTitle() {
        return super.getStringValue("title");
    }

    /**
     * One list is reused across calls and cleared before each request. A list obtained from an
     * earlier call is therefore emptied too, then refilled by this call's callback.
     */
    public List<FeedResource> getEmailAttachmentFiles() {
        if (emailAttachmentFiles == null) {
            emailAttachmentFiles = new ArrayList<FeedResource>();
        }
        emailAttachmentFiles.clear();
        String rId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(rId);
        request.setObjectId(objectId);
        request.setBinderId(binderId);
        request.setArgument("property", "email_attachment_files");

        client.sendRequest(request, new JsonRequestListener() {
            @Override
            public void onResponse(JsonResponse response, String error) {
                if (response.getStatus() == JsonResponse.Status.SUCCESS) {
                    List<JsonData> array = response.getData().getList("email_attachment_files");
                    if (array != null) {
                        for (JsonData json : array) {
                            String id = json.getString("id");
                            // findEmailAttachment searches the same shared list, so an id repeated
                            // in the response is added only once.
                            FeedResource attachment = findEmailAttachment(id);
                            if (attachment == null) {
                                attachment = new FeedResource();
                                attachment.setBinderId(binderId);
                                attachment.setObjectId(id);
                                emailAttachmentFiles.add(attachment);
                            }
                        }
                    }
                }
            }
        });

        return emailAttachmentFiles;
    }

    /**
     * Offline returns type as set by setType. Online reads 'type' once and caches it in feedType
     * while it is nonzero.
     */
    public int getFeedType() {
        if (mIsOffline) {
            return this.type;
        } else {
            if (feedType == 0) {
                feedType = getIntValue("type");
            }
        }
        return feedType;
    }

    public String getEmailSubject() {
        return super.getStringValue("email_subject");
    }

    public boolean isFlowAttachmentDeleted() {
        return super.getBooleanValue("flow_attachment_is_deleted");
    }

    public long getFavoriteTimestamp() {
        return super.getLongValue("favorite_timestamp");
    }

    public void setFavoriteTimestamp(long favoriteTimestamp) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    /**
     * Offline-only setters throw UnsupportedOperationException on an online feed. Construct with
     * true or call setOffline(true) before using them.
     */
    public void setType(int type) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.type = type;
    }

    public void setCreatedTime(long createdTime) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    @SuppressWarnings("unused")
    public void setBoardComment(Post boardComment) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.boardComment = boardComment;
    }

    @SuppressWarnings("unused")
    public void setActor(Actor actor) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.actor = actor;
    }

    public void setFileName(String fileName) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.fileName = fileName;
    }

    /**
     * Unlike the offline-only setters above, the progress setters work in either mode.
     */
    @SuppressWarnings("unused")
    public void setProgressType(int progressType) {
        this.progressType = progressType;
    }

    @SuppressWarnings("unused")
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** The feed's sequence number in its binder, as text. */
    public String getSequence() {
        return String.valueOf(getLongValue("sequence"));
    }

    public boolean isFlowReply() {
        return super.getBooleanValue("is_flow_reply");
    }

    /**
     * Linear search of the shared list that skips null entries. Returns null when the list is null
     * or empty, or when no id matches.
     */
    private FeedResource findEmailAttachment(String fileId) {
        if (emailAttachmentFiles != null && !emailAttachmentFiles.isEmpty()) {
            for (FeedResource file : emailAttachmentFiles) {
                if (file != null && TextUtils.equals(file.getId(), fileId)) {
                    return file;
                }
            }
        }
        return null;
    }

    /** The binder the feed is in. */
    public BinderObject getBinderObject() {
        // A new object holding only the binder id, built on each call rather than cached.
        BinderObject binder = new BinderObject();
        binder.setObjectId(getBinderId());
        return binder;
    }

    /** What the feed's flow is about; null without a flow. */
    public BaseEntity getTarget() {
        BinderFlow flow = getFlow();
        return flow == null ? null : flow.getTarget();
    }
}
