/*
 * Reads a live meet participant's state from the SDK's store on every call and caches nothing.
 * Each getter looks up a property of this participant's roster item in the meet's object. Host and
 * presenter are read from the meet object's own item and compared with the user id taken from this
 * item id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.meetsdk.Participant;

/**
 * A participant of a live meet: the "roster" item "R&lt;user id&gt;" of the meet's binder. The host and the
 * presenter are the binder's; the item is gone once the participant left.
 */
public class ParticipantEntity implements Participant {
    /**
     * The SDK handle is taken once per instance, but its store is asked again on every property
     * read.
     */
    protected final NetworkDefs client = BinderClient.getSdk();
    protected final String objectId;
    protected final String itemId;

    public enum Status {
        JOINED, LEFT
    }

    public ParticipantEntity(String meetId, String itemId) {
        this.objectId = meetId;
        this.itemId = itemId;
    }

    protected String getStringProperty(String key) {
        return client.getStore().getStringProperty(objectId, itemId, key);
    }

    protected boolean getBooleanProperty(String key) {
        return client.getStore().getBooleanProperty(objectId, itemId, key);
    }

    protected int getIntProperty(String key) {
        // The store keeps whole numbers as long, and the cast keeps only the low 32 bits, so a
        // width such as 1280 passes unchanged.
        return (int) client.getStore().getLongProperty(objectId, itemId, key);
    }

    /** The user's id. */
    @Override
    public String getParticipantId() {
        // Drops the one-character prefix, so item id "R123" gives participant id "123". The item
        // id must hold at least one character, or substring throws.
        return itemId.substring(1);
    }

    public String getName() {
        return getStringProperty("name");
    }

    public Status getStatus() {
        // A roster item with no user_id reads as LEFT.
        return getStringProperty("user_id") != null ? Status.JOINED : Status.LEFT;
    }

    public boolean isMyself() {
        return getParticipantId().equals(client.getUserId());
    }

    public boolean isHost() {
        // The empty item id addresses the meet object itself, where the host's and the presenter's
        // user ids are kept.
        return getParticipantId().equals(client.getStore().getStringProperty(objectId, "", "host"));
    }

    public boolean isPresenter() {
        return getParticipantId().equals(client.getStore().getStringProperty(objectId, "", "presenter"));
    }

    public boolean isVideoOn() {
        return getBooleanProperty("video");
    }

    public int getVideoWidth() {
        return getIntProperty("video_width");
    }

    public int getVideoHeight() {
        return getIntProperty("video_height");
    }
}
