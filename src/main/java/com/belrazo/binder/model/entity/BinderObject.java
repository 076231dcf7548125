package com.belrazo.binder.model.entity;

import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.ui.util.BinderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's own object with its members: each member is the binder's item of the user's id.
 */
public class BinderObject extends UserBinder {

    public List<Actor> getMembers() {
        return getMembers(true);
    }

    /** The members, the signed-in user among them or not. */
    public List<Actor> getMembers(boolean withMyself) {
        List<Actor> members = new ArrayList<>();
        List<String> ids = getStringList("members");
        // A missing member list gives an empty result.
        for (int i = 0; ids != null && i < ids.size(); i++) {
            Actor actor = new Actor();
            actor.setBinderId(getBinderId());
            actor.setId(ids.get(i));
            // With withMyself false the signed-in user is left out, so a one-on-one binder yields
            // just the peer.
            if (withMyself || !actor.isMyself()) {
                members.add(actor);
            }
        }
        return members;
    }

    public int getMemberCount() {
        List<String> ids = getStringList("members");
        // Counts the signed-in user too, matching getMembers(true).
        return ids == null ? 0 : ids.size();
    }

    public boolean isOneOnOne() {
        return isPrivateChat();
    }

    /** The board: the binder's object itself. */
    public BinderObject getBoard() {
        // The binder object is its own board.
        return this;
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    /** Marks what the binder holds as read by the user (on the user's member item). */
    public void markAsRead(ResultCallback<Void> callback) {
        // Writes the device's current time in milliseconds as "read_time" on the signed-in user's
        // member item.
        new ItemManagerImpl().bind(getBinderId()).update(client.getUserId(),
                ItemManagerImpl.props("read_time", System.currentTimeMillis()), callback);
    }

    /** The other member of a one-on-one binder. */
    public Actor getPeer() {
        return BinderUtils.getPeerMember(this);
    }

    /** The binder as the user's entry. */
    public Binder3 getBinderObject() {
        // Here the binder object is the user's entry, a Binder3.
        return getUserBinder();
    }

    public long getChatId() {
        return getLongProperty("chat_id");
    }
}
