package com.belrazo.binder.model.entity;

/**
 * A binder named by its id (the store object of that id). Its binder id is the one set, unless the store names
 * another through the "binder" property.
 */
public class Binder2 extends Binder {

    @Override
    public String getBinderId() {
        String id = super.getBinderId();
        return id == null || id.isEmpty() ? binderId : id;
    }
}
