package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * The feed layer's name for {@link Request}; its replies are {@link JsonResponse}s.
 */
public class JsonRequest extends Request {
    public JsonRequest(String name) {
        super(name);
    }

    /**
     * Takes string values only; a null is sent as JSON null through addArgument.
     */
    public void setArgument(String key, String value) {
        addArgument(key, value);
    }

    @Override
    public JsonResponse newResponse(JSONObject message) {
        return new JsonResponse(message);
    }
}
