package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * Someone handed to a screen by their user id and unique id (e.g. a meet's participant to invite again).
 */
@Parcel
public class ContactVO {
    /**
     * Parceler carries both fields; the unique id is kept apart from the user id.
     */
    String id;
    String uniqueId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
