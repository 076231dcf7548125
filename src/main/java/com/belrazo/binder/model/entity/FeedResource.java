package com.belrazo.binder.model.entity;

/**
 * A stored resource of a binder (an original upload, a converted PDF, an email attachment).
 */
public class FeedResource extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }

    public String getFileName() {
        return getName();
    }

    /** The file the resource belongs to (its "parent"); null for none. */
    public BinderFile getBinderFile() {
        String fileId = getStringProperty("parent");
        if (fileId == null || fileId.isEmpty()) {
            return null;
        }
        BinderFile file = new BinderFile();
        file.setBinderId(storeObjectId());
        file.setId(fileId);
        return file;
    }
}
