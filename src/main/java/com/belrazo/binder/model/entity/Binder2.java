package com.belrazo.binder.model.entity;

/**
 * A binder named by its id (the store object of that id). Its binder id is the one set, unless the store names
 * another through the "binder" property; a binder known only by its object id is that object.
 */
public class Binder2 extends Binder {

    @Override
    public String getBinderId() {
        String id = super.getBinderId();
        return id == null || id.isEmpty() ? (binderId != null ? binderId : objectId) : id;
    }

    /** The members may read but not add or change content. */
    public boolean isReadOnly() {
        return getBooleanProperty("is_read_only");
    }
}
