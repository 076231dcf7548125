package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

import org.parceler.Parcel;

/**
 * A file of a binder handed to a screen (argument "BinderFileVO", "entity" or "vo"), a signature file or another.
 */
@Parcel
public class BinderFileVO extends EntityVO {
    boolean signatureFile;

    public void setBinderFile(BinderFile file) {
        // Takes the binder id when the file has one, else its object id; getBinderFile puts it
        // back as the object id.
        objectId = file.getBinderId() != null ? file.getBinderId() : file.getObjectId();
        itemId = file.getId();
        signatureFile = file.isSignatureFile();
    }

    /** The file by its binder and item id (a SignatureFile for a signature file). */
    public BinderFile getBinderFile() {
        // Only ids are carried, so this flag is what brings back the SignatureFile subclass.
        BinderFile file = signatureFile ? new SignatureFile() : new BinderFile();
        file.setObjectId(objectId);
        file.setItemId(itemId);
        return file;
    }

    public boolean isSignatureFile() {
        return signatureFile;
    }
}
