package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A binder member in a picker, by its binder (object id) and user id.
 */
@Parcel
public class ChatItem implements ConversationItem {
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

    @Override
    public String getItemId() {
        return id;
    }
}
