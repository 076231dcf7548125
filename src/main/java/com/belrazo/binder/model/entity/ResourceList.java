package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * The files and pages a todo refers to: a reference folder named by its store slot.
 */
public class ResourceList extends BaseEntity {

    public List<BaseEntity> getReferences() {
        // The folder is keyed by this list's own store slot.
        ReferenceFolder folder = new ReferenceFolder();
        folder.setObjectId(storeObjectId());
        folder.setItemId(storeItemId());
        return folder.getReferenceFiles();
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }
}
