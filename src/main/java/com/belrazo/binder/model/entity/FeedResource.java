package com.belrazo.binder.model.entity;

/**
 * A stored resource of a binder (an original upload, a converted PDF, an email attachment, a meet's recording).
 */
public class FeedResource extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }

    public String getFileName() {
        // The file name is the stored name.
        return getName();
    }

    /** Where the resource opens (a meet's recording); null when it has no url. */
    public String getUrl() {
        return getStringProperty("url");
    }

    /** The file the resource belongs to (its "parent"); null for none. */
    public BinderFile getBinderFile() {
        String fileId = getStringProperty("parent");
        // A missing or empty parent gives no file.
        if (fileId == null || fileId.isEmpty()) {
            return null;
        }
        BinderFile file = new BinderFile();
        // The file is in the resource's own store object.
        file.setBinderId(storeObjectId());
        file.setId(fileId);
        return file;
    }
}
