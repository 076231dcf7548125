package com.belrazo.binder.model.entity;

/**
 * A binder as one user's entry: the item of the user's object (binderId = user id, objectId = item id) whose
 * "binder" property names the binder, or the binder object itself when only its id is set.
 */
public class Binder3 extends UserBinder {

    /** The user's own binder: no member but the user. */
    public boolean isPersonal() {
        java.util.List<String> members = getStringList("members");
        // Only exactly one member makes it personal; a missing or empty list does not.
        return members != null && members.size() == 1;
    }


    /** The binder itself (its own object). */
    public BinderObject getBinderObject() {
        BinderObject binder = new BinderObject();
        // The binder object is keyed by the same binder id this entry resolves to.
        binder.setObjectId(getBinderId());
        return binder;
    }

    public String getChatBinderId() {
        return getBinderId();
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public boolean isDisabled() {
        return getBooleanProperty("is_disabled");
    }

    /** Entities read the store, which the server's pushes keep current: nothing is cached to reload. */
    public void reload() {
    }

    /** The binder itself, seen as a meet. */
    public Meet2 toMeet() {
        Meet2 meet = new Meet2();
        // The meet is keyed by the binder id: a meet is its own binder.
        meet.setBinderId(getBinderId());
        return meet;
    }
}
