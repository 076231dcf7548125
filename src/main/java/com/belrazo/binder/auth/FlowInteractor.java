package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ReferenceFolder;
import com.belrazo.binder.model.entity.ReferenceItem;
import com.belrazo.binder.model.entity.ResultList;

import java.util.List;

/**
 * One flow of a binder on the server: its messages and attachments, its todo state, and the changes to them.
 */
public interface FlowInteractor {

    /**
     * Told about the flow item itself.
     */
    interface BinderFlowListener {
        void onFlowLoadFailed(int errorCode, String message);

        void onBinderFlowUpdated();

        /**
         * After this, the flow's other listeners are told nothing more about that change.
         */
        void onFlowDeleted();
    }

    /**
     * Told whenever the flow item changes, along with onBinderFlowUpdated.
     */
    interface TodoListener {
        void onTodoDeleted();

        void onFlowTodoUpdated();
    }

    /**
     * Attachments appear and disappear as whole feeds.
     */
    interface ReferenceListener {
        void onFlowReferencesCreated(List<FlowReference> references);

        void onFlowReferencesUpdated(List<FlowReference> references);

        void onFlowReferencesDeleted(List<FlowReference> references);

        void onReferenceFoldersAdded(List<ReferenceFolder> folders);

        void onReferenceFoldersUpdated(List<ReferenceFolder> folders);

        void onReferenceFoldersRemoved(List<ReferenceFolder> folders);

        void onReferenceItemsAdded(List<ReferenceItem> items);

        void onReferenceItemsUpdated(List<ReferenceItem> items);

        void onReferenceItemsRemoved(List<ReferenceItem> items);
    }

    /**
     * The flow's messages as they change. As an item listener (of the flow's ItemManager) it hears nothing: the
     * flow's own messages reach it through the flow interactor.
     */
    interface ActivityListener extends ItemManager.ItemListener {
        void onActivitiesCreated(List<Feed> feeds);

        void onActivitiesUpdated(List<Feed> feeds);

        void onActivitiesDeleted(List<Feed> feeds);

        void onActivitiesLoadFailed(int errorCode, String message);

        void onPendingActivitiesCreated(List<Feed> feeds);

        void onPendingActivitiesUpdated(List<Feed> feeds);

        void onPendingActivitiesDeleted(List<Feed> feeds);

        void onFeedsSynced();

        @Override
        default void onItemsAdded(List<Feed> items) {
        }

        @Override
        default void onItemsUpdated(List<Feed> items) {
        }

        @Override
        default void onItemsRemoved(List<Feed> items) {
        }

        @Override
        default void onChanged() {
        }
    }

    /**
     * Must come before start(). Any listener may be null.
     */
    void init(BinderFlow flow, BinderFlowListener flowListener, TodoListener todoListener,
              ReferenceListener referenceListener, ActivityListener activityListener);

    /** Starts following the flow; fails when the flow is not in the binder. */
    void start(ResultCallback<Void> callback);

    /** Tells the listeners the flow as it stands. */
    void loadFlow(ResultCallback<Void> callback);

    /**
     * The flow's feeds, in the order of the base object's "feeds" list.
     */
    void loadFeeds(ResultCallback<List<Feed>> callback);

    /** The flow's attachments. */
    void loadFlowReferences(ResultCallback<List<FlowReference>> callback);

    /**
     * One item per file that the attachment names.
     */
    void loadReferenceItems(FlowReference reference, ResultCallback<List<ReferenceItem>> callback);

    void deleteMessage(Post post, ResultCallback<Void> callback);

    void setReminder(long time, ResultCallback<Void> callback);

    void setCompleted(boolean completed, ResultCallback<Void> callback);

    void deleteAttachment(ReferenceFolder attachment, ResultCallback<Void> callback);

    /** Turns the flow's todo on, named. */
    void createTodo(boolean withFiles, String name, List<String> mentions, ResultCallback<Void> callback);

    /** Turns the flow's todo off. */
    void removeTodo(ResultCallback<Void> callback);

    /**
     * Only fields that differ from the flow as held are sent. A null description is sent as
     * JSONObject.NULL so that it is cleared.
     */
    void updateTodo(String name, List<String> mentions, String description, boolean flagged,
                    ResultCallback<Void> callback);

    void setDueDate(long time, ResultCallback<Void> callback);

    /**
     * A null user clears the assignee.
     */
    void assign(BaseUser user, ResultCallback<Void> callback);

    /** Uploads a file into the binder and attaches it to the flow. */
    void uploadResource(BinderEntity parent, String path, String name, ResultCallback<ResultList> callback);

    /** Attaches files of the binder to the flow. */
    void createReferences(List<BinderFile> files, List<BinderFolder> folders, ResultCallback<Void> callback);

    /** Edits a message: its markup, plain text and mentions. */
    void sendComment(Post post, String markup, String plainText, List<String> mentions, ResultCallback<Void> callback);

    void setBookmark(boolean bookmarked, ResultCallback<Void> callback);

    /**
     * Stops following the binder and drops all listeners.
     */
    void cleanup();
}
