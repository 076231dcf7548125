/*
 * Wraps a post record whose fields come from the base entity's named-key getters and which can run
 * in an offline mode that holds some values locally. Outside offline mode, the getters for created
 * time, updated time, media path, has-media and media duration refresh their fields from the
 * record on every call, and the matching setters throw. In offline mode those setters write the
 * fields, and the getters return them without reading the record. Actor and page objects are built
 * from stored ids and kept until the id changes. A media download is started only when no earlier
 * request is still pending.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.DownloadCallback;
import com.belrazo.isdk.protocol.Response;

import java.util.UUID;

public class Post extends BaseEntity {

    /**
     * These fields hold the values in offline mode; outside it each getter call overwrites them
     * from the record.
     */
    private long m_createdTime;

    private long m_updatedTime;

    private String m_mediaPath;

    private boolean m_hasMedia;

    private long m_mediaDuration;

    private Actor m_actor;

    private Attachment m_page;

    private boolean m_offlineMode;

    private String m_pendingMediaPath;

    public Post() {
        // A post starts outside offline mode.
        this(false);
    }

    public Post(boolean offlineMode) {
        this.m_offlineMode = offlineMode;
    }

    /**
     * Switching modes keeps the fields as they are, so after switching to offline the getters
     * return whatever the last online read left there.
     */
    public void setOfflineMode(boolean offlineMode) {
        if (m_offlineMode != offlineMode) {
            m_offlineMode = offlineMode;
        }
    }

    public void setCreatedTime(long createdTime){
        if (!m_offlineMode) {
            // All setters share this guard, because outside offline mode the next getter would
            // overwrite any value written here.
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        m_createdTime = createdTime;
    }

    public void setUpdatedTime(long updatedTime) {
        if (!m_offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        m_updatedTime = updatedTime;
    }

    public void setHasMedia(boolean hasMedia) {
        if (!m_offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        m_hasMedia = hasMedia;
    }

    public Actor getActor() {
        String safeActorId = super.getString("actor");
        if (!TextUtils.isEmpty(safeActorId)) {
            // The cached Actor is reused while the stored id is unchanged. A new one is made when
            // the id differs, so its id and object id match the record.
            if (m_actor == null || !TextUtils.equals(m_actor.getId(), safeActorId)) {
                m_actor = new Actor();
                m_actor.setId(safeActorId);
                m_actor.setObjectId(objectId);
            }
        } else {
            // With no stored id, every call returns a new empty Actor and drops the cached one;
            // the result is never null.
            m_actor = new Actor();
        }
        return m_actor;
    }

    public long getMediaDuration() {
        if (!m_offlineMode) {
            m_mediaDuration = super.getLong("media_duration");
        }
        // round if necessary.
        m_mediaDuration = (long)(1000 * Math.ceil(m_mediaDuration / 1000D));
        return m_mediaDuration;
    }

    public long getCreatedTime() {
        if (!m_offlineMode) {
            m_createdTime = super.getLong("created_time");
        }
        return m_createdTime;
    }

    public long getUpdatedTime() {
        if (!m_offlineMode) {
            m_updatedTime = super.getLong("updated_time");
        }
        return m_updatedTime;
    }

    public String getMediaPath() {
        if (!m_offlineMode) {
            m_mediaPath = super.getString("media_path");
        }
        return m_mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        if (!m_offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        m_mediaPath = mediaPath;
    }

    public Attachment getPage() {
        // Same caching as getActor: the Attachment is kept until the stored page id changes, and
        // an empty one is returned when there is no id.
        String safePageId = super.getString("page");
        if (!TextUtils.isEmpty(safePageId)) {
            if (m_page == null || !TextUtils.equals(m_page.getId(), safePageId)) {
                m_page = new Attachment();
                m_page.setId(safePageId);
                m_page.setObjectId(objectId);
            }
        } else {
            m_page = new Attachment();
        }
        return m_page;
    }

    public String getRichText() {
        return super.getString("rich_text");
    }

    public String getText() {
        return super.getString("text");
    }

    public boolean hasMedia() {
        if (!m_offlineMode) {
            m_hasMedia = super.getBoolean("has_media");
        }
        return m_hasMedia;
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isModified() {
        return super.getBoolean("is_modified");
    }

    /**
     * Requests the media file, unless a request is still pending.
     */
    public void ensureMediaPath(Listener listener) {
        // A non-empty key means a media download is still pending, so the call is ignored along
        // with its listener.
        if (TextUtils.isEmpty(m_pendingMediaPath)) {
            m_pendingMediaPath = UUID.randomUUID().toString();
            super.downloadResource("media_path", m_pendingMediaPath,
                    new DownloadCallback ("media_path", listener) {
                        @Override
                        public void onResponse(Response prog, String entID) {
                            super.onResponse(prog, entID);
                            // Only a completed response clears the key; progress updates leave the
                            // guard set.
                            if (prog.isCompleted()) {
                                m_pendingMediaPath = null;
                            }
                        }

                    }
            );
        }
    }
}
