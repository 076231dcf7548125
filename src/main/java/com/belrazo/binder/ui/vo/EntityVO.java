package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * An item of a binder handed to a screen, by its object (the binder) and item id.
 */
@Parcel
public class EntityVO {
    /**
     * Package-private so that subclasses and Parceler reach the fields; objectId names the binder,
     * itemId the item.
     */
    String objectId;
    String itemId;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getItemId() {
        return itemId;
    }
}
