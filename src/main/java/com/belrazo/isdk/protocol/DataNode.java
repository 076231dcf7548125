package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a reply: a JSON object read by key. {@link ApiData} and {@link ResponseData} are the same data under
 * the names other layers use; a node's children come in the node's own name family.
 */
public class DataNode {
    /**
     * The copy constructor hands this same object to the other name families.
     */
    final JSONObject json;

    public DataNode(JSONObject json) {
        this.json = json;
    }

    /** The same data seen under another name. */
    public DataNode(DataNode source) {
        this(source.json);
    }

    /** Wraps a child object; each name family returns its own type. */
    protected DataNode wrap(JSONObject child) {
        return new DataNode(child);
    }

    /**
     * A key holding JSON null counts as absent, so getString returns null for it, as for a missing
     * key.
     */
    public boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    public String getString(String key) {
        return has(key) ? json.optString(key) : null;
    }

    /**
     * 0 when the key is missing or not a number; unlike getString, there is no null.
     */
    public int getInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    /**
     * T must match this node's family (see wrap), or the unchecked cast fails where the caller
     * assigns it.
     */
    @SuppressWarnings("unchecked")
    public <T extends DataNode> T getData(String key) {
        JSONObject child = json.optJSONObject(key);
        return child == null ? null : (T) wrap(child);
    }

    /** The objects of a list; empty when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends DataNode> List<T> getDataList(String key) {
        List<T> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        // Entries that are not objects are skipped, so the list can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject child = array.optJSONObject(i);
            if (child != null) {
                list.add((T) wrap(child));
            }
        }
        return list;
    }

    public <T extends DataNode> List<T> getChildren(String key) {
        return getDataList(key);
    }

    /**
     * Unlike getDataList, this is null when the key holds no array; each entry becomes its string
     * form.
     */
    public List<String> getStringList(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
