package com.belrazo.binder.ui.vo;

/**
 * A binder member in a picker, by its binder (object id) and user id.
 */
public class ChatItem implements ConversationItem {
    private String objectId;
    private String id;

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
