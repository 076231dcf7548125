package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * The feed layer's name for {@link Response}.
 */
public class JsonResponse extends Response {
    public JsonResponse(JSONObject json) {
        super(json);
    }

    /**
     * Null when the reply has no data object; its children stay JsonData.
     */
    @Override
    public JsonData getData() {
        JSONObject data = getJson();
        return data == null ? null : new JsonData(data);
    }
}
