/*
 * Reads reply data for the feed layer, keeping children as JsonData.
 */
package com.belrazo.isdk.protocol;

import org.json.JSONObject;

import java.util.List;

/**
 * The feed layer's name for {@link DataNode}.
 */
public class JsonData extends DataNode {
    public JsonData(JSONObject json) {
        super(json);
    }

    @Override
    protected JsonData wrap(JSONObject child) {
        return new JsonData(child);
    }

    /**
     * Non-object entries are skipped; empty, never null, without an array.
     */
    public List<JsonData> getList(String key) {
        return getDataList(key);
    }
}
