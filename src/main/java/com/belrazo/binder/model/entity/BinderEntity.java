package com.belrazo.binder.model.entity;

/**
 * A named item of a binder (e.g. a folder).
 */
public class BinderEntity extends BaseEntity {

    public String getName() {
        // The name is read from the store each call; nothing is cached.
        return getStringProperty("name");
    }
}
