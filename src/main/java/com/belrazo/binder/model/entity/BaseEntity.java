package com.belrazo.binder.model.entity;

import android.util.Base64;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.ObjectStore;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of the local store seen through its (objectId, itemId) slot; its getters read the store synchronously.
 * An entity may also name its container in binderId, its own id then being in itemId or objectId.
 */
public class BaseEntity {
    /** Told when a download or load ends: the request id and the local path (null when there is none). */
    public interface Listener {
        void onCompleted(String requestId, String path);
    }

    protected NetworkDefs networkDefs;
    /** The same client, under the name some entities use. */
    protected NetworkDefs client;
    protected String objectId;
    protected String itemId;
    protected String binderId;

    public BaseEntity() {
        // Uses the app's SDK client. The ids start as null and are set afterwards.
        this(BinderClient.getSdk(), null, null);
    }

    public BaseEntity(NetworkDefs networkDefs, String objectId, String itemId) {
        this.networkDefs = networkDefs;
        // Both fields hold the same client, so subclasses can use either name.
        this.client = networkDefs;
        this.objectId = objectId;
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** The item id, or the object id for an entity that is a whole object (or the container when that is all). */
    public String getId() {
        // An empty itemId counts as unset. E.g. objectId "b1" with itemId "" gives "b1". With both
        // null and binderId "b1", the result is "b1".
        String id = itemId == null || itemId.isEmpty() ? objectId : itemId;
        return id == null ? binderId : id;
    }

    public void setId(String id) {
        itemId = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBinderId() {
        return binderId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /** The store object: the container when one is named, else the object id. */
    protected String storeObjectId() {
        // With a container, reads go to the container's object, and this entity is an item in it.
        return binderId != null ? binderId : objectId;
    }

    /**
     * The store item: with a container, the own id (itemId, else objectId); else itemId ("" = the object, which
     * (objectId, objectId), the ids getObjectId() and getId() give for it, names too).
     */
    protected String storeItemId() {
        if (binderId == null) {
            // Without a container, an itemId equal to objectId means the object itself, stored
            // under item "". E.g. ("o1", "o1") gives ""; ("o1", null) stays null.
            return itemId != null && itemId.equals(objectId) ? "" : itemId;
        }
        String id = itemId == null || itemId.isEmpty() ? objectId : itemId;
        // E.g. binderId "b1", objectId "p7" and itemId null give "p7". An id equal to "b1" is the
        // container itself and gives "".
        return id == null || id.equals(binderId) ? "" : id;
    }

    /** Downloads the resource a property names; the handler gets the reply, whose data "path" is the local file. */
    protected void downloadResource(final String propertyKey, String requestId,
                                    final NetworkDefs.ResponseHandler handler) {
        // The ids are fixed before sending, so the file name matches the slot that was requested
        // even if the fields change in the meantime.
        final String object = storeObjectId(), item = storeItemId();
        Request req = new Request("DOWNLOAD_RESOURCE");
        req.setRequestId(requestId);
        req.setObjectId(object);
        req.setItemId(item);
        req.addArgument("property", propertyKey);
        networkDefs.sendRequest(req, (response, id) -> {
            DataNode data = response.getData();
            String content = data == null ? null : data.getString("content");
            // Only a successful reply with content is written to a file. Any other reply goes to
            // the handler as received.
            if (response.isSuccess() && content != null) {
                File dir = new File(BinderClient.getInstance().getContext().getCacheDir(), "resources");
                // Every character other than a letter, a digit, "_", "." or "-" becomes "_", so
                // ids and names cannot add path separators. E.g. "o1_i/2_thumb_a b.png" becomes
                // "o1_i_2_thumb_a_b.png".
                File file = new File(dir, (object + "_" + item + "_" + propertyKey + "_" + data.getString("name"))
                        .replaceAll("[^A-Za-z0-9_.-]", "_"));
                try {
                    // The result of mkdirs is ignored; a missing directory shows up as a failure
                    // to open the file below.
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // the catch turns that into a 500 reply too.
                        out.write(Base64.decode(content, Base64.DEFAULT));
                    }
                    // The handler gets this reply instead of the server's: code 200, with only the
                    // local path as data.
                    response = new Response(Response.reply(200, "OK", new JSONObject().put("path", file.getPath())));
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    // The failure goes on as a 500 reply with no data, so the handler is still
                    // called.
                    response = new Response(Response.reply(500, "Cannot store " + file + ": " + e, null));
                }
            }
            // A null handler is allowed; the file is still written.
            if (handler != null) {
                handler.onResponse(response, id);
            }
        });
    }

    /** Downloads the resource a property names; the listener gets its local path (null when there is none). */
    public void ensureResource(String propertyKey, Listener listener) {
        // Each call gets a new random request id.
        downloadResource(propertyKey, java.util.UUID.randomUUID().toString(),
                new com.belrazo.binder.core.DownloadCallback(propertyKey, listener));
    }

    public int getType() {
        return getIntProperty("type");
    }

    public int getStatus() {
        return getIntProperty("status");
    }

    private ObjectStore store() {
        return networkDefs.getStore();
    }

    protected String getStringProperty(String key) {
        return store().getStringProperty(storeObjectId(), storeItemId(), key);
    }

    protected int getIntProperty(String key) {
        // The long is narrowed to int, so values outside the int range wrap around.
        return (int) getLongProperty(key);
    }

    protected long getLongProperty(String key) {
        return store().getLongProperty(storeObjectId(), storeItemId(), key);
    }

    protected boolean getBooleanProperty(String key) {
        return store().getBooleanProperty(storeObjectId(), storeItemId(), key);
    }

    /** A list of strings (e.g. ids); null when the property is not set. */
    protected List<String> getStringList(String key) {
        return store().getStringList(storeObjectId(), storeItemId(), key);
    }

    // The same reads under the names other entities use.

    protected String getString(String key) {
        return getStringProperty(key);
    }

    protected int getInt(String key) {
        return getIntProperty(key);
    }

    protected long getLong(String key) {
        return getLongProperty(key);
    }

    protected boolean getBoolean(String key) {
        return getBooleanProperty(key);
    }

    protected String getStringValue(String key) {
        return getStringProperty(key);
    }

    protected int getIntValue(String key) {
        return getIntProperty(key);
    }

    protected long getLongValue(String key) {
        return getLongProperty(key);
    }

    protected boolean getBooleanValue(String key) {
        return getBooleanProperty(key);
    }

    /** The ids of the items listed under this one in the list named, in creation order (answered from the store). */
    public List<String> getChildIds(final String list) {
        final List<String> ids = new ArrayList<>();
        for (DataNode node : list(networkDefs, storeObjectId(), storeItemId(), list)) {
            ids.add(node.getString("id"));
        }
        return ids;
    }

    /** The entries (each with its id) of a list property of a stored object or item (RETRIEVE_LIST, from the store). */
    public static List<DataNode> list(NetworkDefs client, String objectId, String itemId, final String property) {
        final List<DataNode> entries = new ArrayList<>();
        Request req = new Request("RETRIEVE_LIST");
        req.setObjectId(objectId);
        req.setItemId(itemId);
        req.addArgument("property", property);
        // The entries are returned right after sendRequest, so this expects the handler to have
        // run by then. A failed reply leaves the list empty.
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                entries.addAll(response.getData().getChildren(property));
            }
        });
        return entries;
    }

    protected ArrayList<String> getStringArrayValue(String key) {
        List<String> list = getStringList(key);
        // Returns a copy, so callers may change it. A null list stays null.
        return list == null ? null : new ArrayList<>(list);
    }
}
