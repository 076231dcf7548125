package com.belrazo.binder.model.entity;

/**
 * A user as a binder sees it: the member item (binder id, user id) of the binder object.
 */
public class Actor extends BaseUser {

    /** Invited, not signed up yet. */
    public boolean isPending() {
        return "PENDING".equals(getString("status"));
    }

    /** When the member last typed in the binder's chat (0: never). */
    public long getTypingTime() {
        return getLongProperty("typing_time");
    }

    /** Removed from the binder. */
    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public boolean isCallDisabled() {
        return getBooleanProperty("is_call_disabled");
    }
}
