package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderEntity;

import org.parceler.Parcel;

/**
 * A folder of a binder handed to a screen (argument "BinderFolderVO"), by its binder and id.
 */
@Parcel
public class BinderFolderVO {
    String binderId;
    String folderId;

    public void copyFrom(BinderEntity folder) {
        binderId = folder.getBinderId();
        folderId = folder.getId();
    }

    /**
     * Always comes back as a plain BinderEntity with only its binder and id, whatever class was
     * copied.
     */
    public BinderEntity getEntity() {
        BinderEntity folder = new BinderEntity();
        folder.setBinderId(binderId);
        folder.setId(folderId);
        return folder;
    }
}
