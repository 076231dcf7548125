package com.belrazo.binder.model.entity;

/**
 * A user the signed-in user is connected with.
 */
public class Contact extends UserSummary {

    public Contact(String objectId, String itemId) {
        // The contact is keyed by its store object and item ids.
        super(objectId, itemId);
    }
}
