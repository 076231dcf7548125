package com.belrazo.binder.model.entity;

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
}
