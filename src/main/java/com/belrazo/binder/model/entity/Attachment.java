package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder.
 */
public class Attachment extends BaseEntity {

    /** 0 for a whiteboard page. */
    public int getPageType() {
        return getIntProperty("page_type");
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    public String getName() {
        return getStringProperty("name");
    }
}
