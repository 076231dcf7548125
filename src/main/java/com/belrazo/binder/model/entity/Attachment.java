package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder.
 */
public class Attachment extends BaseEntity {

    /** 0 for a whiteboard page. */
    public int getPageType() {
        return getIntProperty("page_type");
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    public String getName() {
        return getStringProperty("name");
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    /** The page can be shown: it is there and its content too. */
    public boolean isValid() {
        // A page with no "resource" counts as not valid even when it is not deleted.
        return !isDeleted() && !isFileMissing();
    }

    public boolean isFileMissing() {
        // Only the presence of "resource" is checked, not local_path or url.
        return getStringProperty("resource") == null;
    }

    /** Where the page's content is on the device; null when it is not. */
    public String getLocalPath() {
        return getStringProperty("local_path");
    }

    public String getUrl() {
        return getStringProperty("url");
    }

    /** 30 an image, 40 audio or video, 70 a document. */
    public int getFileType() {
        return getIntProperty("file_type");
    }
}
