package com.belrazo.binder.model.entity;

/**
 * A user as a binder sees it: the member item (binder id, user id) of the binder object.
 */
public class Actor extends BaseUser {

    /** Invited, not signed up yet. */
    public boolean isPending() {
        return "PENDING".equals(getString("status"));
    }

    /** The binder the member belongs to. */
    @Override
    public String getObjectId() {
        // A member item may have only binderId set; the binder id then serves as the object id.
        return objectId != null ? objectId : binderId;
    }

    /** The member made the binder. */
    public boolean isOwner() {
        // The check compares against the binder's "creator" property. A member with no user id is
        // never the owner.
        return getUserId() != null
                && getUserId().equals(client.getStore().getStringProperty(getObjectId(), "", "creator"));
    }

    /** No longer a member (or no user behind the item). */
    public boolean isDeleted() {
        // An item with no user id counts as deleted, whatever "is_deleted" says.
        return getUserId() == null || getBoolean("is_deleted");
    }

    /** A member that stands for a team; teams are not members here. */
    public boolean isTeam() {
        return false;
    }

    public Team getTeam() {
        return null;
    }

    /** When the member last typed in the binder's chat (0: never). */
    public long getTypingTime() {
        return getLongProperty("typing_time");
    }

    public boolean isCallDisabled() {
        return getBooleanProperty("is_call_disabled");
    }
}
