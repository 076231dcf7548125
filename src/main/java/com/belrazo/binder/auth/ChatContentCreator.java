package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;

/**
 * Creates files in a binder (in a folder, or at its top when the folder is null), uploading their content. A file
 * is posted in the binder's chat unless it is local (an attachment a flow or a todo makes for itself).
 */
public interface ChatContentCreator {

    /**
     * Must come before any create method: every file goes into this binder.
     */
    void init(BinderObject binder);

    /** Asked about each file before createFile adds it; a file it leaves out completes with null. */
    void setChatContentFilteredListener(OnChatContentFilteredListener listener);

    /**
     * path is the local file whose content is uploaded. A local file is made without a chat post
     * and row.
     */
    void createFile(BinderEntity folder, String path, String name, boolean local, ChatContent content,
                    ResultCallback<BinderFile> callback);

    /**
     * originalOrLocation: the full-size image's path, or a location's "latitude,longitude". The files made from
     * content return a PENDING response whose data "file_id" is the new file's id.
     */
    Response createImageFile(BinderEntity folder, String path, String name, int width, int height, int orientation,
                         String originalOrLocation, boolean local, Object extra, ResultCallback<BinderFile> callback);

    /**
     * thumbnailPath, when not null, is uploaded after the video's own content.
     */
    Response createVideoFile(BinderEntity folder, String path, String name, int width, int height, long duration,
                         String thumbnailPath, int orientation, boolean local, Object extra,
                         ResultCallback<BinderFile> callback);

    /** A file linking to a web page. */
    Response createUrlFile(BinderEntity folder, String url, String name, boolean local, ResultCallback<BinderFile> callback);

    /** A web note: the page at the url as a file of the given size and document format. */
    Response createWebFile(BinderEntity folder, String url, String name, int width, int height, String docFormat,
                           boolean local, Object extra, ResultCallback<BinderFile> callback);

    /**
     * Nothing is uploaded for a whiteboard, and unlike the other kinds no PENDING response is
     * returned.
     */
    void createWhiteboardFile(BinderEntity folder, int width, int height, String name, boolean local,
                              ResultCallback<BinderFile> callback);
}
