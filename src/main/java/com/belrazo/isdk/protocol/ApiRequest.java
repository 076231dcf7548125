package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * The auth layer's name for {@link Request}; its replies are {@link ApiResponse}s.
 */
public class ApiRequest extends Request {

    public ApiRequest(String name) {
        super(name);
    }

    /**
     * Same as addArgument: a null value is sent as JSON null.
     */
    public void addArg(String key, Object value) {
        addArgument(key, value);
    }

    @Override
    public ApiResponse newResponse(JSONObject message) {
        return new ApiResponse(message);
    }
}
