/*
 * Declares operations on the items (Feed entries) of a binder, covering querying, renaming,
 * tagging, sharing, trashing and hiding. Most report through a ResultCallback, while getItem
 * returns its Feed directly. subscribeItems pairs a BinderObject with an ItemListener, which
 * receives batches of added, updated and removed items plus a bare onChanged signal.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

public interface ItemManager {
    interface ItemListener {
        void onItemsAdded(List<Feed> items);
        void onItemsUpdated(List<Feed> items);
        void onItemsRemoved(List<Feed> items);
        void onChanged();
    }

    void subscribeItems(BinderObject vo, ItemListener listener);

    /**
     * Unlike the other lookups, this returns its result directly instead of through a callback.
     */
    Feed getItem(String item_id);

    void getItems(ResultCallback<Collection<Feed>> callback);

    /**
     * The paging arguments are boxed, so callers can pass null for any of them; what null means is
     * left to the implementation.
     */
    void queryItems(Long begin, Integer limit, Integer offset, ResultCallback<Collection<Feed>> callback);

    void renameItem(String item_id, String name, ResultCallback<Void> callback);

    /**
     * createItem yields a ChatSession. createItemWithAcl also takes the entity to share with and
     * yields only Void.
     */
    void createItem(String name, String description, List<String> tags, ResultCallback<ChatSession> callback);

    void createItemWithAcl(String name, String description, List<String> tags, BaseEntity shareTo, ResultCallback<Void> callback);

    void setItemOrder(Feed item, int order, ResultCallback<Void> callback);

    void moveItems(String sourceId, String targetId, List<String> itemIds, ResultCallback<Void> callback);

    void updateItemContent(Feed item, String name, long size, String url, ResultCallback<Void> callback);

    void updateItemVersion(Feed item, String name, long size, String url, BaseEntity owner, ResultCallback<Void> callback);

    void addItemTags(Feed item, String name, String value, List<String> tags, ResultCallback<Void> callback);

    void setItemFavorite(Feed item, boolean favorite, ResultCallback<Void> callback);

    void getItemLink(Feed item, ResultCallback<String> callback);

    void shareItem(Feed item, UserBinder binder, BinderEntity entity, String message, ResultCallback<Void> callback);

    void deleteComment(Post post, ResultCallback<Void> callback);

    void deleteItem(Feed item, ResultCallback<Void> callback);

    void getTrashItems(ResultCallback<Collection<Feed>> callback);

    void setItemHidden(Feed item, boolean hidden, ResultCallback<Void> callback);

    void cleanup();

    /**
     * Supplies only an empty onChanged. Subclasses must still implement the three batch methods,
     * which is why the class stays abstract.
     */
    public static abstract class EmptyItemListener implements ItemManager.ItemListener {
        public EmptyItemListener() {
        }

        @Override
        public void onChanged() {
        }
    }
}
