package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder, with the file it belongs to (its "parent").
 */
public class BinderPage extends Attachment {
    public BinderFile getBinderFile() {
        String fileId = getStringProperty("parent");
        // A missing or empty parent gives no file.
        if (fileId == null || fileId.isEmpty()) {
            return null;
        }
        BinderFile file = new BinderFile();
        // The file is in the page's own store object.
        file.setObjectId(storeObjectId());
        file.setId(fileId);
        return file;
    }

    public boolean isSigned() {
        return getBooleanProperty("is_signed");
    }
}
