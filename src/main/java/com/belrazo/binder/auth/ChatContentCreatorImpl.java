package com.belrazo.binder.auth;

import android.util.Base64;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Feed;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a file's content (UPLOAD_RESOURCE, in parts) and creates the file as an item of the binder (listed under
 * "files" of its folder, or of the binder when there is no folder), its properties naming the resources. A file
 * added to the binder (not local) is posted in its chat: CREATE_FEED makes the feed (type 200) with the file as its
 * "file" item, and while its content uploads the chat shows a local feed (progress type 10, told on the binder
 * screens' bus as UPLOAD_PROGRESS) whose row can stop the upload (cancel). A local file (a flow's or a todo's
 * attachment) is made alone (CREATE_OBJECT), its id chosen here, so that it is known before the file is made.
 */
public class ChatContentCreatorImpl implements ChatContentCreator {
    /** The error a cancelled upload ends with. */
    public static final int CANCELLED = 499;
    /** The content goes up in parts of this many bytes; the parts sent are the upload's progress. */
    private static final int PART = 64 * 1024;
    /** The uploads shown in a chat, by their local feed's id; one cancelled is no longer here. */
    private static final Map<String, Feed> UPLOADS = new HashMap<>();
    /**
     * The connection is taken once, when the creator is made.
     */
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
        // Runs once the filter has decided. A refused file completes with null: nothing is
        // uploaded, and no row shows in the chat.
        ChatContentFilter then = accept -> {
            if (accept) {
                upload(folder, props(name, "file"), "resource", path, null, null, row(local, name), callback);
            } else {
                callback.onCompleted(null);
            }
        };
        if (filteredListener == null) {
            then.handle(true);
        } else {
            // The filter is given a ChatContent built from path and name. The content argument is
            // not passed on.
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
        // originalOrLocation is taken as the original only when it names an existing file. Any
        // other value, such as "latitude,longitude", is stored as "location".
        boolean original = originalOrLocation != null && new File(originalOrLocation).isFile();
        if (!original) {
            Request.put(props, "location", originalOrLocation);
        }
        // The image goes up first, then its original; the file is created only after both are
        // uploaded.
        upload(folder, props, "resource", path, "original_resource", original ? originalOrLocation : null,
                row(local, name), callback);
        // props() chose the id before any request was sent, so it can be returned while the upload
        // is still running.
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
        upload(folder, props, "resource", path, "thumbnail", thumbnailPath, row(local, name), callback);
        return pending(props);
    }

    @Override
    public Response createUrlFile(BinderEntity folder, String url, String name, boolean local,
                                  ResultCallback<BinderFile> callback) {
        JSONObject props = props(name, "url");
        Request.put(props, "url", url);
        create(folder, props, row(local, name), callback);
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
        create(folder, props, row(local, name), callback);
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
        create(folder, props, row(local, name), callback);
    }

    private static JSONObject props(String name, String kind) {
        JSONObject props = new JSONObject();
        // The file's id is chosen here rather than by the server, so pending() can report it at
        // once.
        Request.put(props, "id", "F" + java.util.UUID.randomUUID());
        Request.put(props, "name", name);
        Request.put(props, "file_type", kind);
        return props;
    }

    /**
     * Uploads the content at path (if any) under key, then the one at path2 under key2, then creates the file; the
     * row (null for a local file) shows in the chat while the content uploads.
     */
    private void upload(BinderEntity folder, JSONObject props, String key, String path, String key2, String path2,
                        Feed row, ResultCallback<BinderFile> callback) {
        // Each call uploads one content and then calls itself with the second pair moved first and
        // the second slot emptied. For an image with an original: resource, then
        // original_resource, then create.
        if (path == null) {
            if (path2 == null) {
                create(folder, props, row, callback);
            } else {
                // With no first content, the second is uploaded under key2 on its own.
                upload(folder, props, key2, path2, null, null, row, callback);
            }
            return;
        }
        uploadResource(path, row, new ResultCallback<String>() {
            @Override
            public void onCompleted(String name) {
                // props get the name the server stored the content under, not the local path.
                Request.put(props, key, name);
                upload(folder, props, key2, path2, null, null, row, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed upload ends the chain, and the file is never created.
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /** Uploads the content at path; the callback gets the name the server stores it under. */
    public void uploadResource(String path, final ResultCallback<String> callback) {
        // With no row, nothing shows in the chat and the upload cannot be cancelled.
        uploadResource(path, null, callback);
    }

    /** The same, its row (if any) in the chat showing the share uploaded; a cancelled upload stops (CANCELLED). */
    private void uploadResource(String path, Feed row, final ResultCallback<String> callback) {
        File file = new File(path);
        byte[] content;
        try {
            // The whole file is read into memory before the first part goes up.
            content = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // An unreadable file is reported as 404, and no row is shown.
            callback.onError(404, "Cannot read " + path + ": " + e);
            return;
        }
        // put returns null only when the row is not uploading yet. So of a file's two uploads,
        // only the first announces progress 0.
        if (row != null && UPLOADS.put(row.getId(), row) == null) {
            tell(row, 10, 0);
        }
        // The first part is sent with a null resource, which makes a new resource.
        uploadPart(file.getName(), content, 0, null, row, callback);
    }

    /** Uploads the content from "from" on, a part at a time: the first makes the resource, the next add to it. */
    private void uploadPart(String name, byte[] content, int from, String resource, Feed row,
                            ResultCallback<String> callback) {
        // Example: a 150 KiB file goes as 0–64 KiB, 64–128 and 128–150, and the row is told 64/150
        // ≈ 0.43, then 128/150 ≈ 0.85. An empty file goes as a single empty part.
        int to = Math.min(content.length, from + PART);
        Request req = new Request("UPLOAD_RESOURCE");
        req.addArgument("name", name);
        req.addArgument("resource", resource);
        req.addArgument("content", Base64.encodeToString(Arrays.copyOfRange(content, from, to), Base64.NO_WRAP));
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            // A cancel is seen only when a part's reply arrives. cancel() has already ended the
            // row, so here only the callback is told.
            if (row != null && !UPLOADS.containsKey(row.getId())) {
                callback.onError(CANCELLED, "Cancelled");
            } else if (!response.isSuccess()) {
                // On failure the row is ended so it stops showing in the chat.
                end(row);
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            } else if (to < content.length) {
                // Progress is told only between parts. The row stays until create() ends it.
                tell(row, 10, to / (float) content.length);
                // Each later part names the resource the server returned, so it is added to that
                // resource rather than starting a new one.
                uploadPart(name, content, to, response.getData().getString("name"), row, callback);
            } else {
                callback.onCompleted(response.getData().getString("name"));
            }
        });
    }

    /** The local feed of a file added to the binder, whose row shows in the chat while it uploads; null when local. */
    private Feed row(boolean local, String name) {
        if (local) {
            return null;
        }
        Feed row = new Feed(true);
        // "U" plus a random UUID: the local feed's id, the key in UPLOADS and what cancel() takes.
        row.setObjectId("U" + java.util.UUID.randomUUID());
        // Needs init() to have been called.
        row.setBinderId(binder.getBinderId());
        Actor me = new Actor();
        me.setObjectId(client.getUserId());
        me.setBinderId(binder.getBinderId());
        row.setActor(me);
        row.setFileName(name);
        return row;
    }

    /** Tells the chat how the row's upload goes: progress type 10 while it uploads, 30 once it ended. */
    private static void tell(Feed row, int progressType, float progress) {
        if (row != null) {
            row.setProgressType(progressType);
            row.setProgress(progress);
            BinderEventBus.getInstance().post(new BinderEvent(row, BinderEvent.UPLOAD_PROGRESS));
        }
    }

    /** The row's upload ended: the row goes. */
    private static void end(Feed row) {
        // remove() returns non-null only once, so a row that is cancelled and then fails is told
        // 30 just once.
        if (row != null && UPLOADS.remove(row.getId()) != null) {
            tell(row, 30, 1);
        }
    }

    /** Stops the upload of the local feed of this id: its row goes, and the file is not made. */
    public static void cancel(String feedId) {
        // For an unknown or already ended id, get() returns null and nothing happens.
        end(UPLOADS.get(feedId));
    }

    private void create(BinderEntity folder, JSONObject props, Feed row, final ResultCallback<BinderFile> callback) {
        Request.put(props, "list", "files");
        // A null folder puts the file at the binder's top.
        Request.put(props, "parent", folder == null ? "" : folder.getId());
        // The callback gets a BinderFile holding only the binder id and the item id.
        ResultCallback<String> created = BinderInteractorImpl.mapped(callback, itemId -> {
            BinderFile file = new BinderFile();
            file.setBinderId(binder.getBinderId());
            file.setId(itemId);
            return file;
        });
        // A local file is created on its own, under the id chosen in props.
        if (row == null) {
            new ItemManagerImpl().create(binder.getBinderId(), props.optString("id"), props, created);
            return;
        }
        Request req = new Request("CREATE_FEED");
        req.setObjectId(binder.getBinderId());
        // Type 200 is the chat feed that posts the file.
        req.addArgument("props", Request.put(new JSONObject(), "type", 200));
        req.addArgument("items", Request.put(new JSONObject(), "file", props));
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            // The row is ended whether or not the feed was created.
            end(row);
            if (response.isSuccess()) {
                // the feed came before its reply: its "file" names the file made
                created.onCompleted(Feed.create(response.getData().getString("item_id"), binder.getBinderId())
                        .getFile().getId());
            } else {
                created.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}
