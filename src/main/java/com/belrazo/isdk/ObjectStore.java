package com.belrazo.isdk;

import com.belrazo.isdk.protocol.DataNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client's copy of the server objects it can see, keyed by (objectId, itemId); itemId "" is the object itself.
 * The server's OBJECTS pushes keep it current; entities read it synchronously. Used on the main thread only.
 */
public class ObjectStore {
    /**
     * Keeps first-insertion order. An updated item keeps its place, while a deleted and re-added
     * item moves to the end. getItems and getObjectIds return this order.
     */
    private final Map<String, Map<String, JSONObject>> objects = new LinkedHashMap<>();

    /** Applies an OBJECTS push: {"objects":[{"object_id","item_id","props","deleted"}]}. */
    void apply(JSONObject data) {
        JSONArray entries = data == null ? null : data.optJSONArray("objects");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            // A missing item_id reads as "", which is the object itself.
            String objectId = e.optString("object_id"), itemId = e.optString("item_id");
            Map<String, JSONObject> items = objects.get(objectId);
            // Deleting an unknown entry does nothing. Once its last item, including the object's
            // own "" entry, is deleted, the object is gone from getObjectIds.
            if (e.optBoolean("deleted")) {
                if (items != null) {
                    items.remove(itemId);
                    if (items.isEmpty()) {
                        objects.remove(objectId);
                    }
                }
            } else {
                if (items == null) {
                    objects.put(objectId, items = new LinkedHashMap<>());
                }
                JSONObject props = e.optJSONObject("props");
                // Props are replaced whole, not merged. Keys missing from the push disappear, and
                // missing props become an empty object.
                items.put(itemId, props == null ? new JSONObject() : props);
            }
        }
    }

    void clear() {
        objects.clear();
    }

    private JSONObject props(String objectId, String itemId) {
        Map<String, JSONObject> items = objects.get(objectId);
        // A null itemId means the object itself.
        return items == null ? null : items.get(itemId == null ? "" : itemId);
    }

    public String getStringProperty(String objectId, String itemId, String key) {
        JSONObject p = props(objectId, itemId);
        // Null when the key is missing or JSON null. Numbers and booleans come back as text.
        return p == null || p.isNull(key) ? null : p.optString(key);
    }

    public long getLongProperty(String objectId, String itemId, String key) {
        JSONObject p = props(objectId, itemId);
        // 0 when the item or the key is missing.
        return p == null ? 0 : p.optLong(key);
    }

    public boolean getBooleanProperty(String objectId, String itemId, String key) {
        JSONObject p = props(objectId, itemId);
        return p != null && p.optBoolean(key);
    }

    /** The items of an object (not the object itself) with their properties as JSON text, in store order. */
    public Map<String, String> getItems(String objectId) {
        Map<String, String> items = new LinkedHashMap<>();
        Map<String, JSONObject> all = objects.get(objectId);
        if (all != null) {
            for (Map.Entry<String, JSONObject> e : all.entrySet()) {
                if (!e.getKey().isEmpty()) {
                    items.put(e.getKey(), e.getValue().toString());
                }
            }
        }
        return items;
    }

    /** The ids of the stored objects. */
    public java.util.List<String> getObjectIds() {
        // A copy, so the caller can iterate it while pushes change the store.
        return new java.util.ArrayList<>(objects.keySet());
    }

    /** A list of strings (e.g. ids); null when the property is not an array. */
    public java.util.List<String> getStringList(String objectId, String itemId, String key) {
        JSONObject p = props(objectId, itemId);
        return p == null ? null : new DataNode(p).getStringList(key);
    }

    /**
     * The list named by property, as the server forms it: the item's own array of that name (ids or objects),
     * else the object's items whose "parent" is this item and whose "list" is the property. Null when the item is
     * not in the store.
     */
    JSONArray getList(String objectId, String itemId, String property) {
        String item = itemId == null ? "" : itemId;
        JSONObject p = props(objectId, item);
        if (p == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        JSONArray own = p.optJSONArray(property);
        try {
            if (own != null) {
                for (int i = 0; i < own.length(); i++) {
                    Object v = own.opt(i);
                    // Plain ids are wrapped, so ["a", 7] becomes [{"id":"a"},{"id":"7"}]. Object
                    // entries are put as the stored instances.
                    list.put(v instanceof JSONObject ? v : new JSONObject().put("id", String.valueOf(v)));
                }
            } else {
                // Not null, because the item was found above.
                for (Map.Entry<String, JSONObject> e : objects.get(objectId).entrySet()) {
                    JSONObject child = e.getValue();
                    if (!e.getKey().isEmpty() && item.equals(child.optString("parent"))
                            && property.equals(child.optString("list"))) {
                        // Copied before adding the id, so the stored child is untouched. The item
                        // key overrides any "id" property of the child.
                        list.put(new JSONObject(child.toString()).put("id", e.getKey()));
                    }
                }
            }
        } catch (JSONException e) {
            // Made unchecked so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
        return list;
    }
}
