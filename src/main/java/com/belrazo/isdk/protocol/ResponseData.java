/*
 * Presenters read reply data through this type, and every nested object it wraps comes back as
 * ResponseData.
 */
package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * The presenters' name for {@link DataNode}.
 */
public class ResponseData extends DataNode {

    public ResponseData(DataNode source) {
        super(source);
    }

    @Override
    protected ResponseData wrap(JSONObject child) {
        return new ResponseData(new DataNode(child));
    }
}
