package com.belrazo.binder.model.entity;

/**
 * A stored resource of a binder (an original upload, a converted PDF, an email attachment).
 */
public class FeedResource extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }

    public String getFileName() {
        return getName();
    }
}
