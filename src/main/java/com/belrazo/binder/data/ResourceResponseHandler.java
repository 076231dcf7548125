package com.belrazo.binder.data;

import com.belrazo.binder.core.DownloadCallback;
import com.belrazo.binder.model.entity.BaseEntity;

/**
 * The data layer's name for {@link DownloadCallback}.
 */
public class ResourceResponseHandler extends DownloadCallback {
    /**
     * Passes key and listener straight to DownloadCallback and adds nothing.
     */
    public ResourceResponseHandler(String key, BaseEntity.Listener listener) {
        super(key, listener);
    }
}
