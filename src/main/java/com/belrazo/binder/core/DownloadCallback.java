package com.belrazo.binder.core;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Response;

/**
 * Handles the reply to an entity's resource download: when it is complete, tells the listener the local path
 * (null when the download failed).
 */
public class DownloadCallback implements NetworkDefs.ResponseHandler {
    protected final String key;
    private final BaseEntity.Listener listener;

    public DownloadCallback(String key, BaseEntity.Listener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onResponse(Response response, String requestId) {
        // Replies that are not yet complete are ignored, so the listener is told once, when the
        // reply is complete.
        if (listener != null && response.isCompleted()) {
            // A failed reply, or a success without data, reports a null path.
            DataNode data = response.isSuccess() ? response.getData() : null;
            listener.onCompleted(requestId, data == null ? null : data.getString("path"));
        }
    }
}
