package com.belrazo.binder.model.entity;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;

/**
 * A binder as the signed-in user sees it: its state as a chat, a meet or a board.
 */
public class UserBinder extends Binder2 {

    /** A conversation of two members with no name of its own. */
    public boolean isPrivateChat() {
        java.util.List<String> members = getStringList("members");
        return members != null && members.size() == 2 && d.a.a.a.a.e_2.a(getName());
    }

    /** The signed-in user made the binder. */
    public boolean isOwner() {
        String creator = getStringProperty("creator");
        return creator != null && creator.equals(client.getUserId());
    }

    public boolean isMeet() {
        return getBooleanProperty("is_meet");
    }

    public boolean isMeetInProgress() {
        return getBooleanProperty("is_meet_in_progress");
    }

    public String getMeetId() {
        return getStringProperty("meet_id");
    }

    public boolean isLocked() {
        return getBooleanProperty("is_locked");
    }

    /** Kept on the device only until it is synced to the server. */
    public boolean isLocalBoard() {
        return getBooleanProperty("is_local");
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    /** The sequence of the last feed the signed-in user has read here (their member item's "read_sequence"). */
    public long getChatInfo() {
        return client.getStore().getLongProperty(getBinderId(), client.getUserId(), "read_sequence");
    }

    /** The feeds others sent after the last one the signed-in user read. */
    public int getUnreadFeedCount() {
        Request req = new Request("RETRIEVE_LIST");
        req.setObjectId(getBinderId());
        req.addArgument("property", "feeds");
        final int[] count = {0};
        final long read = getChatInfo();
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            for (DataNode node : response.isSuccess() ? response.getData().getChildren("feeds")
                    : java.util.Collections.<DataNode>emptyList()) {
                Feed feed = Feed.create(node.getString("id"), getBinderId());
                count[0] += feed.getFeedSequence() > read && !feed.isActorMyself() ? 1 : 0;
            }
        });
        return count[0];
    }

    /** The binder itself (its own object). */
    public BinderObject getBinderObject() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(getBinderId());
        return binder;
    }

    /** The signed-in user was invited and has not joined yet. */
    public boolean isPending() {
        return "PENDING".equals(client.getStore().getStringProperty(getBinderId(), client.getUserId(), "status"));
    }

    /** Routes its clients to an agent. */
    public boolean isAcd() {
        return getBooleanProperty("is_acd");
    }

    public String getDescription() {
        return getStringProperty("description");
    }

    /** The link that opens the meet. */
    public String getMeetUrl() {
        return getStringProperty("meet_url");
    }
}
