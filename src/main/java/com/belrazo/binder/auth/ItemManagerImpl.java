package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A binder's items on the server: creates (CREATE_OBJECT), changes (UPDATE_OBJECT), deletes (DELETE_OBJECT) and
 * copies them, and while subscribed (SUBSCRIBE_BOARD) tells its listener which items the server's pushes added,
 * changed or removed, each as a Feed on the item. Comments on a flow or a todo are its items listed under "feeds"
 * (type 102), carrying their own id as "todo_comment".
 */
public class ItemManagerImpl implements ItemManager {
    /** Properties only the server sets. */
    private static final String[] SERVER_KEYS = {"id", "creator", "created_time", "updated_time", "sequence"};
    private final NetworkDefs client = BinderClient.getSdk();
    private String binderId;
    private ItemListener listener;
    private String subscription;
    private Map<String, String> snapshot = new HashMap<>();

    /** Acts on the binder's items, without following their changes. */
    public ItemManagerImpl bind(String binderId) {
        // Ends any subscription before the binder changes, so UNSUBSCRIBE_BOARD still names the
        // binder it was made for.
        cleanup();
        this.binderId = binderId;
        return this;
    }

    @Override
    public void subscribeItems(BinderObject vo, ItemListener listener) {
        // Cleanup must come first: it unsubscribes using the old binderId and clears the old
        // listener.
        cleanup();
        this.binderId = vo.getBinderId();
        this.listener = listener;
        // Taken before subscribing, so the first report lists only what changed after this point.
        snapshot = client.getStore().getItems(binderId);
        // One id serves as the request id, the handler key and the key cleanup later unsubscribes
        // with.
        subscription = UUID.randomUUID().toString();
        // Registered before the request is posted, so a reply that comes back at once still finds
        // its handler.
        client.registerHandler(subscription, new NetworkDefs.SubscriptionHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // The reply to SUBSCRIBE_BOARD is treated like a push: it also leads to a
                // comparison with the snapshot.
                onEvent(response, requestId);
            }

            @Override
            public void onEvent(Response event, String requestId) {
                // The push's content is not read. Changes are found by comparing the store with
                // the snapshot.
                reportChanges();
            }
        });
        Request req = new Request("SUBSCRIBE_BOARD");
        req.setRequestId(subscription);
        req.setObjectId(binderId);
        client.postRequest(req);
    }

    private void reportChanges() {
        Map<String, String> now = client.getStore().getItems(binderId);
        List<Feed> added = new ArrayList<>(), updated = new ArrayList<>(), removed = new ArrayList<>();
        // Items are compared by their JSON text. Any difference in the text counts as an update,
        // even a reordering of the same properties.
        for (Map.Entry<String, String> e : now.entrySet()) {
            String before = snapshot.get(e.getKey());
            if (before == null) {
                added.add(getItem(e.getKey()));
            } else if (!before.equals(e.getValue())) {
                updated.add(getItem(e.getKey()));
            }
        }
        // An id in the snapshot but no longer in the store was removed. getItem still builds a
        // Feed for it, since that needs only the id.
        for (String id : snapshot.keySet()) {
            if (!now.containsKey(id)) {
                removed.add(getItem(id));
            }
        }
        // The snapshot is replaced even when no one listens or nothing changed. Otherwise a later
        // report would list those changes again.
        Map<String, String> before = snapshot;
        snapshot = now;
        ItemListener listener = this.listener; // a listener may clean this manager up while it is told
        // A report with no changes tells the listener nothing, not even onChanged.
        if (listener == null || added.size() + updated.size() + removed.size() == 0) {
            return;
        }
        // A Watcher gets both maps before the lists. The lists come in the order added, updated,
        // removed, and onChanged comes last, once per report.
        if (listener instanceof Watcher) {
            ((Watcher) listener).onItemsChanged(before, now);
        }
        if (!added.isEmpty()) {
            listener.onItemsAdded(added);
        }
        if (!updated.isEmpty()) {
            listener.onItemsUpdated(updated);
        }
        if (!removed.isEmpty()) {
            listener.onItemsRemoved(removed);
        }
        listener.onChanged();
    }

    /** A listener that gets the items' properties (JSON text by item id) before and after a change. */
    public interface Watcher extends ItemListener {
        /**
         * Both maps are item id to JSON text. "before" is the snapshot the report replaced.
         */
        void onItemsChanged(Map<String, String> before, Map<String, String> after);

        /**
         * The list methods do nothing by default, so a Watcher needs only onItemsChanged.
         */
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

    /** A property of an item as the store had it in a snapshot; null when it had none. */
    public static String propertyOf(Map<String, String> items, String itemId, String key) {
        String json = items.get(itemId);
        try {
            JSONObject props = json == null ? null : new JSONObject(json);
            // isNull is true both for a missing key and for a JSON null. optString gives other
            // values, such as numbers, as text.
            return props == null || props.isNull(key) ? null : props.optString(key);
        } catch (JSONException e) {
            // Malformed JSON is treated like a missing property.
            return null;
        }
    }

    // ---------------------------------------------------------------- requests

    /** Creates an item of the binder (its id chosen by the server when itemId is null); the callback gets the id. */
    public void create(String binder, String itemId, JSONObject props, final ResultCallback<String> callback) {
        Request req = new Request("CREATE_OBJECT");
        req.setObjectId(binder);
        req.setItemId(itemId);
        req.addArgument("props", props);
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                // The server reports the item's id as "item_id", whether it chose the id or was
                // given one.
                callback.onCompleted(response.getData().getString("item_id"));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** Changes properties of an item; a null value removes one. */
    public void update(String itemId, JSONObject props, ResultCallback<Void> callback) {
        Request req = new Request("UPDATE_OBJECT");
        req.setObjectId(binderId);
        req.setItemId(itemId);
        req.addArgument("props", props);
        send(req, callback);
    }

    /** Deletes an item with the items listed under it. */
    public void delete(String itemId, ResultCallback<Void> callback) {
        Request req = new Request("DELETE_OBJECT");
        req.setObjectId(binderId);
        req.setItemId(itemId);
        send(req, callback);
    }

    /**
     * Copies an item of this binder into another, with the changes given, and its pages (the items listed under it in
     * "pages") under the copy; the callback gets the copy's id once they are all made.
     */
    public void copyTo(String itemId, String targetBinderId, JSONObject changes, ResultCallback<String> callback) {
        // Reads from this manager's binder, not the target. An item not in the store ends with 404
        // before any request is sent.
        String json = client.getStore().getItems(binderId).get(itemId);
        if (json == null) {
            callback.onError(404, "No item " + itemId);
            return;
        }
        try {
            JSONObject props = new JSONObject(json);
            // Server-set properties are dropped so that the target binder gives the copy its own.
            for (String key : SERVER_KEYS) {
                props.remove(key);
            }
            // Each given change overrides the copied property of the same name.
            for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String key = it.next();
                props.put(key, changes.get(key));
            }
            // The pages are listed before the copy is made, so pages added in the meantime are not
            // copied.
            List<DataNode> pages = BaseEntity.list(client, binderId, itemId, "pages");
            create(targetBinderId, null, props, new ResultCallback<String>() {
                private String copy;
                private int made;

                @Override
                public void onCompleted(String id) {
                    // Only the first completion is the item's own copy, so only then are the pages
                    // copied.
                    if (copy == null) {
                        copy = id;
                        for (DataNode page : pages) {
                            copyTo(page.getString("id"), targetBinderId, props("parent", copy), this);
                        }
                    }
                    // The item counts once and each page once. For 2 pages, made is 0, 1 and 2 at
                    // the three calls, and the third equals pages.size(). With no pages, the first
                    // call completes.
                    if (made++ == pages.size()) {
                        callback.onCompleted(copy);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Every failure of the copy or of any page is passed on as it comes.
                    callback.onError(errorCode, message);
                }
            });
        } catch (JSONException e) {
            callback.onError(400, e.toString());
        }
    }

    /** Posts a comment under the owner (a flow or a todo). */
    public void comment(BaseEntity owner, String richText, String text, List<String> mentions, long remindTime,
                        final ResultCallback<Post> callback) {
        final String id = "C" + UUID.randomUUID();
        JSONObject props = props("list", "feeds", "parent", owner.getId(), "type", 102, "rich_text", richText,
                "text", text == null ? richText : text, "mentions", mentions == null ? null : new JSONArray(mentions),
                "todo_comment", id, "actor", client.getUserId());
        // A reminder is set only for a positive time.
        if (remindTime > 0) {
            Request.put(props, "remind_time", remindTime);
        }
        create(binderId, id, props, new ResultCallback<String>() {
            @Override
            public void onCompleted(String itemId) {
                callback.onCompleted(post(itemId));
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * The Post carries only its binder and id, and no properties.
     */
    public Post post(String itemId) {
        Post post = new Post();
        post.setBinderId(binderId);
        post.setId(itemId);
        return post;
    }

    /** Tells the callback only whether the request was done, leaving its result out. */
    public static <T> ResultCallback<T> done(final ResultCallback<Void> callback) {
        return new ResultCallback<T>() {
            @Override
            public void onCompleted(T result) {
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        };
    }

    /** Properties from key, value pairs (null values left out). */
    public static JSONObject props(Object... keysAndValues) {
        JSONObject props = new JSONObject();
        // Pairs are read as key, value. A trailing key without a value is ignored, and each key
        // must be a String.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // A null value sets nothing, so props cannot carry a null for update to remove.
            if (keysAndValues[i + 1] != null) {
                Request.put(props, (String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return props;
    }

    private void send(Request req, final ResultCallback<Void> callback) {
        client.sendRequest(req, replyTo(callback));
    }

    /** Tells the callback, if any, whether a request that answers nothing else was done. */
    public static NetworkDefs.ResponseHandler replyTo(final ResultCallback<Void> callback) {
        return (response, id) -> {
            // A null callback is allowed: the reply is then ignored.
            if (callback == null) {
                return;
            }
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        };
    }

    // ---------------------------------------------------------------- ItemManager

    /** The item as a Feed (its binder also as its object id, as the feed dialogs read it back). */
    @Override
    public Feed getItem(String itemId) {
        Feed feed = new Feed();
        // The Feed carries only ids, no properties.
        feed.setObjectId(binderId);
        feed.setItemId(itemId);
        feed.setBinderId(binderId);
        return feed;
    }

    /** The binder's own feeds. */
    @Override
    public void getItems(ResultCallback<Collection<Feed>> callback) {
        queryItems(null, null, null, callback);
    }

    @Override
    public void queryItems(Long begin, Integer limit, Integer offset, ResultCallback<Collection<Feed>> callback) {
        BinderObject binder = new BinderObject();
        binder.setBinderId(binderId);
        List<Feed> feeds = new ArrayList<>();
        for (String id : binder.getChildIds("feeds")) {
            Feed feed = getItem(id);
            if (begin == null || Long.parseLong(feed.getSequence()) >= begin) {
                feeds.add(feed);
            }
        }
        // Offset and limit are clamped to the list. With 10 feeds, offset 8 and limit 5 give feeds
        // 8 and 9.
        int from = Math.min(offset == null ? 0 : offset, feeds.size());
        int to = limit == null ? feeds.size() : Math.min(from + limit, feeds.size());
        // The callback is called before this method returns, with a copy of the page.
        callback.onCompleted(new ArrayList<>(feeds.subList(from, to)));
    }

    @Override
    public void renameItem(String itemId, String name, ResultCallback<Void> callback) {
        update(itemId, props("name", name), callback);
    }

    /** Creates a todo of the binder. */
    @Override
    public void createItem(String name, String description, List<String> tags, final ResultCallback<ChatSession> callback) {
        create(binderId, null, props("list", "todos", "parent", "", "name", name, "note", description),
                new ResultCallback<String>() {
                    @Override
                    public void onCompleted(String itemId) {
                        ChatSession todo = new ChatSession();
                        todo.setBinderId(binderId);
                        todo.setId(itemId);
                        callback.onCompleted(todo);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        callback.onError(errorCode, message);
                    }
                });
    }

    /** Posts a comment (markup and plain text, mentioned user ids) under the owner. */
    @Override
    public void createItemWithAcl(String markup, String plainText, List<String> mentions, BaseEntity owner,
                                  final ResultCallback<Void> callback) {
        comment(owner, markup, plainText, mentions, 0, done(callback));
    }

    @Override
    public void setItemOrder(Feed item, int order, ResultCallback<Void> callback) {
        update(item.getId(), props("order", order), callback);
    }

    @Override
    public void moveItems(String sourceId, String targetId, List<String> itemIds, ResultCallback<Void> callback) {
        // An empty list completes at once, and no request is sent.
        if (itemIds.isEmpty()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        // The caller hears once: success only when every move succeeded, otherwise the first
        // error. Later errors are dropped.
        ResultCallback<Void> each = new ResultCallback<Void>() {
            private int left = itemIds.size();
            private boolean failed;

            // Synchronized so the count holds if replies arrive on different threads.
            @Override
            public synchronized void onCompleted(Void result) {
                if (--left == 0 && !failed && callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public synchronized void onError(int errorCode, String message) {
                left--;
                if (!failed) {
                    failed = true;
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            }
        };
        for (int i = 0; i < itemIds.size(); i++) {
            update(itemIds.get(i), props("parent", targetId), each);
        }
    }

    @Override
    public void updateItemContent(Feed item, String name, long size, String url, ResultCallback<Void> callback) {
        // The size is always sent, since a long is never null.
        update(item.getId(), props("name", name, "size", size, "url", url), callback);
    }

    /** Sets a reminder on a feed: its note, time and due time, for the owner's members. */
    @Override
    public void updateItemVersion(Feed item, String note, long remindTime, String dueTime, BaseEntity owner,
                                  ResultCallback<Void> callback) {
        // The remind time is sent even when it is 0.
        update(item.getId(), props("remind_note", note, "remind_time", remindTime, "remind_due", dueTime), callback);
    }

    /** Edits a comment: its markup, plain text and mentions. */
    @Override
    public void addItemTags(Feed item, String markup, String plainText, List<String> mentions,
                            ResultCallback<Void> callback) {
        // An empty or missing plain text falls back to the markup, and the comment is marked as
        // modified.
        update(item.getId(), props("rich_text", markup,
                "text", plainText == null || plainText.isEmpty() ? markup : plainText, "is_modified", true,
                "mentions", mentions == null ? null : new JSONArray(mentions)), callback);
    }

    @Override
    public void setItemFavorite(Feed item, boolean favorite, ResultCallback<Void> callback) {
        update(item.getId(), props("is_favorite", favorite), callback);
    }

    /** The item's address: its binder and id. */
    @Override
    public void getItemLink(Feed item, ResultCallback<String> callback) {
        // The address is built locally, and the callback is called before this method returns.
        callback.onCompleted(binderId + "/" + item.getId());
    }

    @Override
    public void shareItem(Feed item, UserBinder binder, BinderEntity entity, String message,
                          final ResultCallback<Void> callback) {
        // Without an entity, the copy's parent is "".
        copyTo(item.getId(), binder.getBinderId(), props("parent", entity == null ? "" : entity.getId()),
                done(callback));
    }

    /** Deletes a comment. */
    @Override
    public void deleteComment(Post post, ResultCallback<Void> callback) {
        delete(post.getId(), callback);
    }

    @Override
    public void deleteItem(Feed item, ResultCallback<Void> callback) {
        delete(item.getId(), callback);
    }

    /** Items are deleted for good: there is no trash. */
    @Override
    public void getTrashItems(ResultCallback<Collection<Feed>> callback) {
        callback.onCompleted(new ArrayList<Feed>());
    }

    @Override
    public void setItemHidden(Feed item, boolean hidden, ResultCallback<Void> callback) {
        update(item.getId(), props("is_hidden", hidden), callback);
    }

    @Override
    public void cleanup() {
        // binderId is kept, so the manager can still send requests after the subscription ends.
        if (subscription != null) {
            unsubscribe(client, "UNSUBSCRIBE_BOARD", subscription, binderId);
            subscription = null;
        }
        // The listener is dropped, so reports after this tell no one. A report already under way
        // has kept its own reference.
        listener = null;
    }

    /** Ends a subscription: its pushes are no longer handled, and the server stops sending them. */
    public static void unsubscribe(NetworkDefs client, String name, String subscription, String objectId) {
        // The handler is removed before the request, so pushes that arrive after this are ignored.
        client.unregisterHandler(subscription);
        Request req = new Request(name);
        req.setRequestId(subscription);
        req.setObjectId(objectId);
        // No handler is given, so the reply is not read.
        client.sendRequest(req, (NetworkDefs.ResponseHandler) null);
    }
}
