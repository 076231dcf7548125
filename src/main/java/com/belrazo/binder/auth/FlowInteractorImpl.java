/*
 * Follows one flow through an ItemManagerImpl that subscribes to the flow's binder. start must
 * succeed first: it confirms the flow is in the store and hands the binder id to the manager. The
 * manager's deletes, updates and getItem calls use that binder id. Every change to the flow goes
 * through change(), an UPDATE_OBJECT on the flow item whose null values are left out of the
 * request. When the binder changes, the manager calls onItemsChanged with the before and after
 * property maps. That method works out which listener calls to make: the flow removed or edited,
 * messages created, edited or deleted, and attachments added or removed. cleanup unsubscribes and
 * drops every listener, and each one is null-checked before use.
 */
package com.belrazo.binder.auth;

import android.text.TextUtils;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ReferenceFolder;
import com.belrazo.binder.model.entity.ReferenceItem;
import com.belrazo.binder.model.entity.ResultList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A flow on the server: the flow is an item of its binder (listed under "flows"), its messages and attachments are
 * the items listed under "feeds" of its base object (type 102 a message, 605 an attachment whose "reference_files"
 * name files of the binder). Changes go through an ItemManagerImpl, whose reports of the binder's changes are sorted out here for the
 * listeners.
 */
public class FlowInteractorImpl implements FlowInteractor, ItemManagerImpl.Watcher {
    /**
     * Binder id is set only in start, so delete, update and getItem depend on start having
     * succeeded.
     */
    private final ItemManagerImpl items = new ItemManagerImpl();
    private BinderFlow flow;
    private BinderFlowListener flowListener;
    private TodoListener todoListener;
    private ReferenceListener referenceListener;
    private ActivityListener activityListener;

    @Override
    public void init(BinderFlow flow, BinderFlowListener flowListener, TodoListener todoListener,
                     ReferenceListener referenceListener, ActivityListener activityListener) {
        this.flow = flow;
        this.flowListener = flowListener;
        this.todoListener = todoListener;
        this.referenceListener = referenceListener;
        this.activityListener = activityListener;
    }

    @Override
    public void start(ResultCallback<Void> callback) {
        String binderId = flow.getBinderId();
        // The flow must already be in the local store's items for the binder; otherwise start
        // reports 404 and nothing is subscribed.
        if (!BinderClient.getSdk().getStore().getItems(binderId).containsKey(flow.getId())) {
            callback.onError(404, "No flow " + flow.getId() + " in " + binderId);
            return;
        }
        BinderObject binder = new BinderObject();
        binder.setBinderId(binderId);
        // The flow listens as a Watcher, so it receives the before and after property maps and not
        // just the Feed lists.
        items.subscribeItems(binder, this);
        // Completes without waiting for the server to answer SUBSCRIBE_BOARD.
        callback.onCompleted(null);
    }

    @Override
    public void loadFlow(ResultCallback<Void> callback) {
        if (flowListener != null) {
            flowListener.onBinderFlowUpdated();
        }
    }

    @Override
    public void loadFeeds(ResultCallback<List<Feed>> callback) {
        List<Feed> feeds = new ArrayList<>();
        // Messages are the "feeds" children of the flow's base object, in the order that
        // getChildIds returns them.
        for (String id : flow.getBaseObject().getChildIds("feeds")) {
            feeds.add(items.getItem(id));
        }
        callback.onCompleted(feeds);
    }

    @Override
    public void loadFlowReferences(ResultCallback<List<FlowReference>> callback) {
        List<FlowReference> references = new ArrayList<>();
        for (String id : flow.getBaseObject().getChildIds("feeds")) {
            // Type 605 marks an attachment; other feeds, such as type 102 messages, are left out.
            if (items.getItem(id).getFeedType() == 605) {
                references.add(reference(id));
            }
        }
        callback.onCompleted(references);
    }

    private FlowReference reference(String id) {
        FlowReference reference = new FlowReference();
        // References are addressed by the binder as their object and the feed id as their item.
        reference.setObjectId(flow.getBinderId());
        reference.setItemId(id);
        return reference;
    }

    @Override
    public void loadReferenceItems(FlowReference reference, ResultCallback<List<ReferenceItem>> callback) {
        List<ReferenceItem> list = new ArrayList<>();
        for (BaseEntity file : reference.getReferenceFiles()) {
            ReferenceItem item = new ReferenceItem();
            item.setBinderId(flow.getBinderId());
            item.setId(file.getId());
            list.add(item);
        }
        callback.onCompleted(list);
    }

    @Override
    public void deleteMessage(Post post, ResultCallback<Void> callback) {
        items.delete(post.getId(), callback);
    }

    @Override
    public void setReminder(long time, ResultCallback<Void> callback) {
        change(callback, "remind_time", time);
    }

    @Override
    public void setCompleted(boolean completed, ResultCallback<Void> callback) {
        change(callback, "is_completed", completed);
    }

    @Override
    public void deleteAttachment(ReferenceFolder attachment, ResultCallback<Void> callback) {
        items.delete(attachment.getId(), callback);
    }

    @Override
    public void createTodo(boolean withFiles, String name, List<String> mentions, ResultCallback<Void> callback) {
        // Only has_todo and name are sent; the files flag and the mentions are not part of the
        // request.
        change(callback, "has_todo", true, "name", name);
    }

    @Override
    public void removeTodo(ResultCallback<Void> callback) {
        change(callback, "has_todo", false);
    }

    @Override
    public void updateTodo(String name, List<String> mentions, String description, boolean flagged,
                           ResultCallback<Void> callback) {
        // only what differs from the flow as the app holds it: the callers pass the other fields as read from that
        // copy, which may not hold an earlier save yet, and sending them would undo it
        change(callback, "name", TextUtils.equals(name, flow.getName()) ? null : name,
                "description", TextUtils.equals(description, flow.getDescription()) ? null
                        : description == null ? JSONObject.NULL : description,
                "is_flagged", flagged == flow.isFlagged() ? null : flagged);
    }

    @Override
    public void setDueDate(long time, ResultCallback<Void> callback) {
        change(callback, "due_date", time);
    }

    @Override
    public void assign(BaseUser user, ResultCallback<Void> callback) {
        // No user means JSON null is sent for assignee rather than the key being left out.
        change(callback, "assignee", user == null ? JSONObject.NULL : user.getId());
    }

    @Override
    public void uploadResource(BinderEntity parent, String path, String name, final ResultCallback<ResultList> callback) {
        ChatContentCreatorImpl creator = new ChatContentCreatorImpl();
        BinderObject binder = new BinderObject();
        binder.setBinderId(flow.getBinderId());
        creator.init(binder);
        // The file is created first and then attached; an error from either step reaches the
        // callback, and a file whose attachment fails stays in the binder.
        creator.createFile(parent, path, name, true, null, new ResultCallback<BinderFile>() {
            @Override
            public void onCompleted(final BinderFile file) {
                createReferences(Collections.singletonList(file), null, new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        callback.onCompleted(new ResultList(Collections.<BaseEntity>singletonList(file)));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void createReferences(List<BinderFile> files, List<BinderFolder> folders, final ResultCallback<Void> callback) {
        JSONArray references = new JSONArray();
        // Folders are not included in the attachment; null files give an empty reference list.
        for (BinderFile file : files == null ? Collections.<BinderFile>emptyList() : files) {
            references.put(ItemManagerImpl.props("id", file.getId(), "type", "FILE"));
        }
        // The same generated id serves as the new item's id and its "flow_reference", so the
        // attachment names itself.
        String id = "A" + UUID.randomUUID();
        // The callback is told only whether the attachment was created; the id returned by the
        // server is dropped.
        items.create(flow.getBinderId(), id, ItemManagerImpl.props("list", "feeds", "parent", flow.getBaseObject().getId(), "type", 605,
                "flow_reference", id, "reference_files", references), ItemManagerImpl.done(callback));
    }

    @Override
    public void sendComment(Post post, String markup, String plainText, List<String> mentions,
                            ResultCallback<Void> callback) {
        // Plain text falls back to the markup when it is empty, and the message is marked as
        // modified.
        items.addItemTags(items.getItem(post.getId()), markup, plainText, mentions, callback);
    }

    @Override
    public void setBookmark(boolean bookmarked, ResultCallback<Void> callback) {
        change(callback, "is_bookmarked", bookmarked);
    }

    private void change(ResultCallback<Void> callback, Object... keysAndValues) {
        // Any pair with a null value is dropped by props, so callers pass null to leave a property
        // as it is.
        items.update(flow.getId(), ItemManagerImpl.props(keysAndValues), callback);
    }

    @Override
    public void onItemsChanged(Map<String, String> before, Map<String, String> after) {
        String id = flow.getId();
        // A deleted flow is reported alone; the return skips its messages that vanished with it.
        if (before.containsKey(id) && !after.containsKey(id)) {
            if (flowListener != null) {
                flowListener.onFlowDeleted();
            }
            return;
        }
        if (after.containsKey(id) && !after.get(id).equals(before.get(id))) {
            if (flowListener != null) {
                flowListener.onBinderFlowUpdated();
            }
            if (todoListener != null) {
                todoListener.onFlowTodoUpdated();
            }
        }
        List<Feed> created = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        List<FlowReference> newReferences = new ArrayList<>(), goneReferences = new ArrayList<>();
        for (String item : after.keySet()) {
            if (isFeed(after, item)) {
                if (!before.containsKey(item)) {
                    created.add(items.getItem(item));
                    // propertyOf returns the type as text, so a numeric 605 compares equal to
                    // "605".
                    if ("605".equals(ItemManagerImpl.propertyOf(after, item, "type"))) {
                        newReferences.add(reference(item));
                    }
                } else if (!before.get(item).equals(after.get(item)) || fileChanged(before, after, item)) {
                    updated.add(items.getItem(item));
                }
            }
        }
        for (String item : before.keySet()) {
            // Deleted items are checked against the before map, because they no longer have
            // properties in the after map.
            if (isFeed(before, item) && !after.containsKey(item)) {
                deleted.add(items.getItem(item));
                if ("605".equals(ItemManagerImpl.propertyOf(before, item, "type"))) {
                    goneReferences.add(reference(item));
                }
            }
        }
        if (activityListener != null) {
            if (!created.isEmpty()) {
                activityListener.onActivitiesCreated(created);
            }
            if (!updated.isEmpty()) {
                activityListener.onActivitiesUpdated(updated);
            }
            if (!deleted.isEmpty()) {
                activityListener.onActivitiesDeleted(deleted);
            }
        }
        if (referenceListener != null) {
            if (!newReferences.isEmpty()) {
                referenceListener.onFlowReferencesCreated(newReferences);
            }
            if (!goneReferences.isEmpty()) {
                referenceListener.onFlowReferencesDeleted(goneReferences);
            }
        }
    }

    /** An attachment whose file has arrived (or changed), so that its row shows the file's name. */
    private static boolean fileChanged(Map<String, String> before, Map<String, String> after, String feed) {
        JSONArray files;
        try {
            // An attachment without "reference_files" gives String.valueOf(null), which is "null",
            // so parsing fails and false is returned.
            files = new JSONArray(String.valueOf(ItemManagerImpl.propertyOf(after, feed, "reference_files")));
        } catch (JSONException e) {
            return false;
        }
        for (int i = 0; i < files.length(); i++) {
            String file = files.optJSONObject(i) == null ? null : files.optJSONObject(i).optString("id");
            // Files are items of the same binder: one missing before and present after, or
            // differing, counts as changed.
            if (file != null && !TextUtils.equals(before.get(file), after.get(file))) {
                return true;
            }
        }
        return false;
    }

    private boolean isFeed(Map<String, String> snapshot, String item) {
        // Both conditions are read from the given snapshot, so a message moved away from the flow
        // counts as gone from it.
        return flow.getBaseObject().getId().equals(ItemManagerImpl.propertyOf(snapshot, item, "parent"))
                && "feeds".equals(ItemManagerImpl.propertyOf(snapshot, item, "list"));
    }

    @Override
    public void cleanup() {
        // Stops the binder subscription; the listeners are cleared so later calls and pushes tell
        // no one.
        items.cleanup();
        flowListener = null;
        todoListener = null;
        referenceListener = null;
        activityListener = null;
    }
}
