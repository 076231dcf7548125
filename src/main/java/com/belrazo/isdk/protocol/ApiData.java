package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * The auth layer's name for {@link DataNode}.
 */
public class ApiData extends DataNode {

    public ApiData(JSONObject json) {
        super(json);
    }

    /**
     * Children read from an ApiData node stay ApiData, not plain DataNode.
     */
    @Override
    protected ApiData wrap(JSONObject child) {
        return new ApiData(child);
    }
}
