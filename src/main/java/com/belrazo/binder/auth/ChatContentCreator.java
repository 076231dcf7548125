package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.EventListener;

/**
 * Creates files in a binder (in a folder, or at its top when the folder is null), uploading their content.
 */
public interface ChatContentCreator {

    void init(BinderObject binder);

    /** Told of content the host filters out. */
    void setChatContentFilteredListener(EventListener<ChatContent> listener);

    void createFile(BinderEntity folder, String path, String name, boolean local, ChatContent content,
                    ResultCallback<BinderFile> callback);

    /** originalOrLocation: the full-size image's path, or a location's "latitude,longitude". */
    void createImageFile(BinderEntity folder, String path, String name, int width, int height, int orientation,
                         String originalOrLocation, boolean local, Object extra, ResultCallback<BinderFile> callback);

    void createVideoFile(BinderEntity folder, String path, String name, int width, int height, long duration,
                         String thumbnailPath, int orientation, boolean local, Object extra,
                         ResultCallback<BinderFile> callback);

    void createWhiteboardFile(BinderEntity folder, int width, int height, String name, boolean local,
                              ResultCallback<BinderFile> callback);
}
