package com.belrazo.binder.auth;

import android.util.Base64;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploads a file's content (UPLOAD_RESOURCE) and creates the file as an item of the binder (CREATE_OBJECT, listed
 * under "files" of its folder, or of the binder when there is no folder), its properties naming the resources. The
 * file's id is chosen here, so that it is known before the file is made.
 */
public class ChatContentCreatorImpl implements ChatContentCreator {
    private final NetworkDefs client = BinderClient.getSdk();
    private BinderObject binder;
    /** The content filter, if any: asked about each file createFile adds. */
    private OnChatContentFilteredListener filteredListener;

    @Override
    public void init(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        filteredListener = listener;
    }

    @Override
    public void createFile(BinderEntity folder, String path, String name, boolean local, ChatContent content,
                           ResultCallback<BinderFile> callback) {
        ChatContentFilter then = accept -> {
            if (accept) {
                upload(folder, props(name, "file"), "resource", path, null, null, callback);
            } else {
                callback.onCompleted(null);
            }
        };
        if (filteredListener == null) {
            then.handle(true);
        } else {
            filteredListener.onChatContentFiltered(new ChatContent(path, name), then);
        }
    }

    @Override
    public Response createImageFile(BinderEntity folder, String path, String name, int width, int height,
                                int orientation, String originalOrLocation, boolean local, Object extra,
                                ResultCallback<BinderFile> callback) {
        JSONObject props = props(name, "image");
        Request.put(props, "width", width);
        Request.put(props, "height", height);
        Request.put(props, "orientation", orientation);
        boolean original = originalOrLocation != null && new File(originalOrLocation).isFile();
        if (!original) {
            Request.put(props, "location", originalOrLocation);
        }
        upload(folder, props, "resource", path, "original_resource", original ? originalOrLocation : null, callback);
        return pending(props);
    }

    @Override
    public Response createVideoFile(BinderEntity folder, String path, String name, int width, int height, long duration,
                                String thumbnailPath, int orientation, boolean local, Object extra,
                                ResultCallback<BinderFile> callback) {
        JSONObject props = props(name, "video");
        Request.put(props, "width", width);
        Request.put(props, "height", height);
        Request.put(props, "duration", duration);
        Request.put(props, "orientation", orientation);
        upload(folder, props, "resource", path, "thumbnail", thumbnailPath, callback);
        return pending(props);
    }

    @Override
    public Response createUrlFile(BinderEntity folder, String url, String name, boolean local,
                                  ResultCallback<BinderFile> callback) {
        JSONObject props = props(name, "url");
        Request.put(props, "url", url);
        create(folder, props, callback);
        return pending(props);
    }

    @Override
    public Response createWebFile(BinderEntity folder, String url, String name, int width, int height, String docFormat,
                                  boolean local, Object extra, ResultCallback<BinderFile> callback) {
        JSONObject props = props(name, "web");
        Request.put(props, "url", url);
        Request.put(props, "width", width);
        Request.put(props, "height", height);
        Request.put(props, "doc_format", docFormat);
        create(folder, props, callback);
        return pending(props);
    }

    /** The reply while the file is made: its id, which the file will have. */
    private static Response pending(JSONObject props) {
        JSONObject json = Request.put(new JSONObject(), "status", "PENDING");
        return new Response(Request.put(json, "data", Request.put(new JSONObject(), "file_id", props.optString("id"))));
    }

    @Override
    public void createWhiteboardFile(BinderEntity folder, int width, int height, String name, boolean local,
                                     ResultCallback<BinderFile> callback) {
        JSONObject props = props(name, "whiteboard");
        Request.put(props, "width", width);
        Request.put(props, "height", height);
        create(folder, props, callback);
    }

    private static JSONObject props(String name, String kind) {
        JSONObject props = new JSONObject();
        Request.put(props, "id", "F" + java.util.UUID.randomUUID());
        Request.put(props, "name", name);
        Request.put(props, "file_type", kind);
        return props;
    }

    /** Uploads the content at path (if any) under key, then the one at path2 under key2, then creates the file. */
    private void upload(BinderEntity folder, JSONObject props, String key, String path, String key2, String path2,
                        ResultCallback<BinderFile> callback) {
        if (path == null) {
            if (path2 == null) {
                create(folder, props, callback);
            } else {
                upload(folder, props, key2, path2, null, null, callback);
            }
            return;
        }
        uploadResource(path, new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                Request.put(props, key, name);
                upload(folder, props, key2, path2, null, null, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /** Uploads the content at path; the callback gets the name the server stores it under. */
    public void uploadResource(String path, final ResultCallback<String> callback) {
        Request req = new Request("UPLOAD_RESOURCE");
        try {
            File file = new File(path);
            req.addArgument("name", file.getName());
            req.addArgument("content", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            callback.onError(404, "Cannot read " + path + ": " + e);
            return;
        }
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                callback.onCompleted(response.getData().getString("name"));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    private void create(BinderEntity folder, JSONObject props, final ResultCallback<BinderFile> callback) {
        Request.put(props, "list", "files");
        Request.put(props, "parent", folder == null ? "" : folder.getId());
        new ItemManagerImpl().create(binder.getBinderId(), props.optString("id"), props,
                BinderInteractorImpl.mapped(callback, itemId -> {
                    BinderFile file = new BinderFile();
                    file.setBinderId(binder.getBinderId());
                    file.setId(itemId);
                    return file;
                }));
    }
}
