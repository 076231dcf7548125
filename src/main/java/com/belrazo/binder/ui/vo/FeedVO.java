package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;

/**
 * A feed as a list shows it (a row of the chat or of a flow): its kind of row, its state and what the user is doing
 * with it.
 */
public class FeedVO {
    /** Row kinds: a file, a message (text or voice), a meet, a todo, a flow. */
    public static final int TYPE_FILE = 2, TYPE_TEXT = 7, TYPE_MEET = 9, TYPE_TODO = 10, TYPE_FLOW = 11;

    /** What the user is doing with the row. */
    public static class ActionState {
        /**
         * Every row starts in NORMAL.
         */
        private ItemAction action = ItemAction.NORMAL;

        public void setAction(ItemAction action) {
            this.action = action;
        }

        public ItemAction getAction() {
            return action;
        }
    }

    private final Feed feed;
    /**
     * Each row has its own state, kept with the row and not with the feed.
     */
    private final ActionState actionState = new ActionState();

    private FeedVO(Feed feed) {
        this.feed = feed;
    }

    public static FeedVO from(Feed feed) {
        return new FeedVO(feed);
    }

    /**
     * Does the same as from.
     */
    public static FeedVO fromFeed(Feed feed) {
        return from(feed);
    }

    public Feed getFeed() {
        return feed;
    }

    /** What actions on the row act on: the feed. */
    public Feed getEntity() {
        return feed;
    }

    /** The signed-in user posted it. */
    public boolean isMine() {
        return feed.isActorMyself();
    }

    public boolean isSelf() {
        return isMine();
    }

    /** Its binder may be read but not changed. */
    public boolean isReadOnly() {
        // Built from the feed's binder id alone; no binder object is passed in.
        Binder2 binder = new Binder2();
        binder.setBinderId(feed.getBinderId());
        return binder.isReadOnly();
    }

    /** The server's status of the feed; 0 for one the server has not stored yet. */
    public int getStatus() {
        // Only two values come back: 200 for a feed the server stored, 0 otherwise.
        return feed.isServerFeed() ? 200 : 0;
    }

    public boolean isDeleted() {
        // A feed without a binder comment never counts as deleted.
        Post post = feed.getBoardComment();
        return post != null && post.isDeleted();
    }

    public ActionState getActionState() {
        return actionState;
    }

    public int getType() {
        if (feed.getMeet() != null) {
            return TYPE_MEET;
        } else if (feed.getTodo() != null) {
            return TYPE_TODO;
        } else if (feed.getFlow() != null) {
            return TYPE_FLOW;
        }
        return feed.getFile() != null ? TYPE_FILE : TYPE_TEXT;
    }

    public boolean isFlowItem() {
        return getType() == TYPE_FLOW;
    }
}
