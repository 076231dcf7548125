package com.belrazo.binder.ui.vo;

/**
 * A group of users in a picker, by its object and item id.
 */
public class UserGroupVO implements ConversationItem {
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

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getItemId() {
        return id;
    }
}
