/*
 * Gives the auth layer a reply's error text and data under its own names; data comes wrapped as
 * ApiData, or null.
 */
package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * The auth layer's name for {@link Response}.
 */
public class ApiResponse extends Response {

    public ApiResponse(JSONObject json) {
        super(json);
    }

    public String getErrorDescription() {
        return getErrorMessage();
    }

    @Override
    public ApiData getData() {
        JSONObject data = getJson();
        return data == null ? null : new ApiData(data);
    }
}
