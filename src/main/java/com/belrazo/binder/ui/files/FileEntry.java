package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderEntity;

/**
 * An entry of the files list (a file or a folder).
 */
public class FileEntry extends BinderEntity {

    public long getCreatedTime() {
        // Read from the entity's stored properties, not from a field of this class.
        return getLongProperty("created_time");
    }
}
