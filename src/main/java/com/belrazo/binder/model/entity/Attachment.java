package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder.
 */
public class Attachment extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }
}
