package com.belrazo.isdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the server: a name, a request id, the object it is about and its arguments. It goes out as one
 * JSON line; {@link ApiRequest} is the same request under the name the auth layer uses.
 */
public class Request {
    private final JSONObject json = new JSONObject();
    /**
     * Kept apart from json and only put into it by toLine.
     */
    private final JSONObject args = new JSONObject();

    public Request(String name) {
        put(json, "name", name);
    }

    public String getName() {
        return json.optString("name");
    }

    public String getRequestId() {
        // An id that was never set reads as null; setting null removes the key.
        return json.isNull("id") ? null : json.optString("id");
    }

    public void setRequestId(String requestId) {
        put(json, "id", requestId);
    }

    public String getObjectId() {
        return json.isNull("object_id") ? null : json.optString("object_id");
    }

    public void setObjectId(String objectId) {
        put(json, "object_id", objectId);
    }

    public String getItemId() {
        return json.isNull("item_id") ? null : json.optString("item_id");
    }

    public void setItemId(String itemId) {
        put(json, "item_id", itemId);
    }

    /** Names the container when object_id holds the entity's own id. */
    public void setBinderId(String binderId) {
        put(json, "binder_id", binderId);
    }

    /** (object_id, item_id) as the server reads them: with a binder_id, object_id is the item in that binder. */
    public String[] getKey() {
        // With binder "B", object_id "P" and no item_id, this gives {"B","P"}; when object_id is
        // "B" or an item_id is set, it gives {object_id, item_id}.
        String binder = json.isNull("binder_id") ? null : json.optString("binder_id");
        String objectId = getObjectId(), itemId = getItemId();
        if (binder != null && itemId == null && !binder.equals(objectId)) {
            return new String[]{binder, objectId};
        }
        return new String[]{objectId, itemId};
    }

    public void setSubscribe(boolean subscribe) {
        put(json, "subscribe", subscribe);
    }

    /** Adds an argument; a null value is sent as JSON null. */
    public void addArgument(String key, Object value) {
        put(args, key, value == null ? JSONObject.NULL : value);
    }

    public String getArgument(String key) {
        return args.isNull(key) ? null : args.optString(key);
    }

    /** Builds the reply to this request in the request's own name family. */
    public Response newResponse(JSONObject message) {
        return new Response(message);
    }

    /** The JSON line sent to the server. */
    public String toLine() {
        // No "args" key at all when no argument was added.
        if (args.length() > 0) {
            put(json, "args", args);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toLine();
    }

    /**
     * Turns org.json's checked JSONException (e.g. a non-finite number) into an unchecked one, so
     * callers need no try.
     */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
