package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.DataNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a binder: its name, times, creator and pages (items of the binder whose "parent" is the file).
 */
public class BinderFile extends BaseEntity {

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public String getName() {
        return getStringProperty("name");
    }

    public long getCreatedTime() {
        return getLongProperty("created_time");
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    /** The member who added the file; null when unknown. */
    public BaseUser getCreator() {
        // Null for a missing or empty "creator" id.
        return member("creator");
    }

    /** The member who last acted on the file; null when unknown. */
    public Actor getActor() {
        return member("actor");
    }

    private Actor member(String key) {
        String id = getStringProperty(key);
        // An empty id is treated like a missing one, so no member with a blank id is built.
        if (id == null || id.isEmpty()) {
            return null;
        }
        Actor actor = new Actor();
        // The member belongs to the store object this file lives in.
        actor.setBinderId(storeObjectId());
        actor.setId(id);
        return actor;
    }

    /** Where the file's content is stored (its resource name). */
    public String getFilePath() {
        return getStringProperty("resource");
    }

    public List<Attachment> getAttachments() {
        return getPages();
    }

    public Attachment getAttachment() {
        return getFirstPage();
    }

    /** The file's pages, answered at once from the store. */
    public List<Attachment> getPages() {
        final List<Attachment> pages = new ArrayList<>();
        // Pages come in the store's list order; each page is in the file's own store object.
        for (DataNode n : list(networkDefs, storeObjectId(), storeItemId(), "pages")) {
            Attachment page = new Attachment();
            page.setObjectId(storeObjectId());
            page.setId(n.getString("id"));
            pages.add(page);
        }
        return pages;
    }

    public Attachment getFirstPage() {
        List<Attachment> pages = getPages();
        // Null, not an exception, when the file has no pages.
        return pages.isEmpty() ? null : pages.get(0);
    }

    public int getPagesCount() {
        // Builds the whole page list just to count it.
        return getPages().size();
    }

    public boolean isSignatureFile() {
        // Always false for a plain file.
        return false;
    }

    /** A picture, a clip or a recording. */
    public boolean isMedia() {
        String kind = getStringProperty("file_type");
        // Constant-first comparisons make a missing "file_type" count as not media.
        return "image".equals(kind) || "video".equals(kind) || "audio".equals(kind);
    }
}
