package com.belrazo.binder.model.entity;

/**
 * An item of a binder that the chat shows as a card and opens on a tap (a todo, a flow).
 */
public class ImageEntity extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }
}
