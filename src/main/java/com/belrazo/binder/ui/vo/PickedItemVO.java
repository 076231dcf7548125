package com.belrazo.binder.ui.vo;

/**
 * An item a picker hands back, by its object and item id.
 */
public abstract class PickedItemVO implements ConversationItem {
    String objectId;
    String id;

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    /**
     * Returns what setId stored; both ids stay null until their setters run.
     */
    @Override
    public String getItemId() {
        return id;
    }
}
