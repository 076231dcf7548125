package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;

import org.parceler.Parcel;

/**
 * A file of a binder handed to a screen (argument "BinderFileVO" or "entity").
 */
@Parcel
public class BinderFileVO extends EntityVO {

    public void setBinderFile(BinderFile file) {
        objectId = file.getBinderId();
        itemId = file.getId();
    }

    public BinderFile getBinderFile() {
        BinderFile file = new BinderFile();
        file.setBinderId(objectId);
        file.setId(itemId);
        return file;
    }
}
