package com.belrazo.binder.common.event;

import com.belrazo.binder.model.entity.ImageEntity;

/**
 * An event of the binder screens, told through the BinderEventBus: its type code, data and extra.
 */
public class BinderEvent {
    // The codes a conversation's presenter handles (see BinderEventBus).
    public static final int REFRESH_CONTENT = 160;
    public static final int RESET_CONTENT = 161;
    /** data: the ChatSession to show. */
    public static final int OPEN_CHAT_SESSION = 162;
    /** data: the UserBinder; extra: its new title. */
    public static final int TITLE_CHANGED = 163;
    /** data: the UserBinder; extra: its new subtitle. */
    public static final int SUBTITLE_CHANGED = 164;
    /** data: true when messaging is closed. */
    public static final int MESSAGING_STATE_CHANGED = 165;
    /** data: the folder (or null); extra: the paths to upload. */
    public static final int UPLOAD_FILES = 166;
    /** data: the member to call, or null for the binder's other member. */
    public static final int START_CALL = 167;
    /** data: the Agent; extra: its Folder; for the screen of the event's binder id. */
    public static final int IMPORT_DESKTOP_FILES = 168;
    /** data: the local feed of a file uploading into a chat (progress type 10; 30 once the upload ended). */
    public static final int UPLOAD_PROGRESS = 170;

    /**
     * type is fixed at creation. data, extra and the binder id stay null until set.
     */
    private final int type;
    private Object data;
    private Object extra;
    private String binderId;

    public BinderEvent(int type) {
        this.type = type;
    }

    /**
     * Note the order: data comes first, then type.
     */
    public BinderEvent(Object data, int type) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Sets the same field as setData, so getData returns the entity.
     */
    public void setEntity(ImageEntity entity) {
        data = entity;
    }

    /**
     * Read back through getExtra.
     */
    public void setExtras(Object extras) {
        extra = extras;
    }

    /** The binder whose screen acts on the event. */
    public String getBinderId() {
        return binderId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }
}
