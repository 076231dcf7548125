package com.belrazo.binder.data.interactor;

import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ResourceList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A todo on the server: an item of its binder (listed under "todos") whose comments are its items listed under
 * "feeds" and whose "attachments" name files of the binder. Changes go through an ItemManagerImpl, whose reports
 * of the binder's changes are sorted out here for the listener.
 */
public class TodoInteractorImpl implements TodoInteractor, ItemManagerImpl.Watcher {
    private final ItemManagerImpl items = new ItemManagerImpl();
    private ChatSession todo;
    private OnTodoChangeListener listener;

    @Override
    public void init(ChatSession todo, OnTodoChangeListener listener) {
        this.todo = todo;
        this.listener = listener;
        items.bind(todo.getBinderId());
    }

    @Override
    public void subscribe(Object options) {
        BinderObject binder = new BinderObject();
        binder.setBinderId(todo.getBinderId());
        items.subscribeItems(binder, this);
    }

    @Override
    public void onItemsChanged(Map<String, String> before, Map<String, String> after) {
        String id = todo.getId();
        // Cleared by cleanup, so reports that arrive later are dropped.
        if (listener == null) {
            return;
        }
        // A deletion is reported on its own, without onTodoSaved.
        if (before.containsKey(id) && !after.containsKey(id)) {
            listener.onDeleted();
            return;
        }
        boolean changed = !String.valueOf(before.get(id)).equals(after.get(id));
        // Any comment in the new snapshot that is new or has a different entry counts as a change.
        for (String item : after.keySet()) {
            changed |= isComment(after, item) && !after.get(item).equals(before.get(item));
        }
        // A comment that was there before and is now gone also counts. For example, one edited
        // comment and one removed comment still give a single onTodoSaved.
        for (String item : before.keySet()) {
            changed |= isComment(before, item) && !after.containsKey(item);
        }
        if (changed) {
            listener.onTodoSaved();
        }
    }

    private boolean isComment(Map<String, String> snapshot, String item) {
        return todo.getId().equals(ItemManagerImpl.propertyOf(snapshot, item, "parent"))
                && "feeds".equals(ItemManagerImpl.propertyOf(snapshot, item, "list"));
    }

    @Override
    public void cleanup() {
        items.cleanup();
        // Nulling the listener is what makes later onItemsChanged calls return early.
        listener = null;
    }

    @Override
    public void retrieveComments(ResultCallback<List<Feed>> callback) {
        // Each id is read from the item manager without a request, and the callback runs before
        // the method returns.
        List<Feed> comments = new ArrayList<>();
        for (String id : todo.getChildIds("feeds")) {
            comments.add(items.getItem(id));
        }
        callback.onCompleted(comments);
    }

    @Override
    public void createAttachments(List<BaseEntity> files, ResultCallback<Void> callback) {
        // The whole attachment list is sent as a replacement. Files already attached are skipped,
        // so attaching [b, c] to [a, b] sends [a, b, c].
        List<String> ids = attachmentIds();
        for (BaseEntity file : files) {
            if (!ids.contains(file.getId())) {
                ids.add(file.getId());
            }
        }
        change(callback, "attachments", new JSONArray(ids));
    }

    @Override
    public void deleteAttachment(ResourceList attachment, ResultCallback<Void> callback) {
        // Removes the id from a copy of the list. If the id isn't there, the same list is sent
        // unchanged.
        List<String> ids = attachmentIds();
        ids.remove(attachment.getId());
        change(callback, "attachments", new JSONArray(ids));
    }

    private List<String> attachmentIds() {
        List<String> ids = new ArrayList<>();
        for (BaseEntity file : todo.getAttachments()) {
            ids.add(file.getId());
        }
        return ids;
    }

    @Override
    public void deleteComment(Post comment, ResultCallback<Void> callback) {
        items.delete(comment.getId(), callback);
    }

    @Override
    public void createComment(String text, List<String> mentions, String id, long time, ResultCallback<Post> callback) {
        items.comment(todo, text, text, mentions, time, callback);
    }

    @Override
    public void updateComment(Post comment, String text, List<String> mentions, ResultCallback<Void> callback) {
        items.addItemTags(items.getItem(comment.getId()), text, text, mentions, callback);
    }

    @Override
    public void updateName(String name, ResultCallback<Void> callback) {
        change(callback, "name", name);
    }

    @Override
    public void updateNote(String note, ResultCallback<Void> callback) {
        // A null note is sent as JSON null, which clears the field.
        change(callback, "note", note == null ? JSONObject.NULL : note);
    }

    @Override
    public void setFlagged(boolean flagged, ResultCallback<Void> callback) {
        change(callback, "is_flagged", flagged);
    }

    @Override
    public void setReminder(long time, ResultCallback<Void> callback) {
        change(callback, "reminder", time);
    }

    @Override
    public void setCompleted(boolean completed, ResultCallback<Void> callback) {
        change(callback, "is_completed", completed);
    }

    @Override
    public void setDueDate(long time, ResultCallback<Void> callback) {
        change(callback, "due_date", time);
    }

    @Override
    public void deleteTodo(ResultCallback<Void> callback) {
        items.delete(todo.getId(), callback);
    }

    /** A new todo in the target binder with this one's details; its comments, assignee and files stay here. */
    @Override
    public void copyTo(Binder3 target, final ResultCallback<Void> callback) {
        // The copy gets no parent, assignee or attachments; done adapts the caller's Void
        // callback.
        items.copyTo(todo.getId(), target.getBinderId(), ItemManagerImpl.props("parent", "", "assignee", JSONObject.NULL,
                "attachments", JSONObject.NULL), ItemManagerImpl.done(callback));
    }

    @Override
    public void assignTo(BaseUser user, ResultCallback<Void> callback) {
        // A null user is sent as JSON null, which removes the assignee.
        change(callback, "assignee", user == null ? JSONObject.NULL : user.getId());
    }

    private void change(ResultCallback<Void> callback, Object... keysAndValues) {
        items.update(todo.getId(), ItemManagerImpl.props(keysAndValues), callback);
    }
}
