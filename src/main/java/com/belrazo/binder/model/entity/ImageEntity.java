package com.belrazo.binder.model.entity;

/**
 * An item of a binder that the chat shows as a card and opens on a tap (a todo, a flow).
 */
public class ImageEntity extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }

    /** The binder's member whose user id the property holds; null when it holds none. */
    protected Actor member(String key) {
        String userId = getStringProperty(key);
        // Only null means no member; an empty id still yields an Actor.
        if (userId == null) {
            return null;
        }
        Actor actor = new Actor();
        actor.setBinderId(getBinderId());
        actor.setId(userId);
        return actor;
    }

    /** The item's sequence number in its binder (the server numbers items in creation order). */
    public long getSequence() {
        // Higher numbers were created later in the same binder.
        return getLongProperty("sequence");
    }
}
