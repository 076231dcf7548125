package com.belrazo.binder.support;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * The binder and folder a host app's upload goes into, set before the host is asked to upload.
 */
public final class BinderContext {
    private static BinderObject binder;
    private static BinderEntity folder;

    private BinderContext() {
    }

    /**
     * Both are replaced at once. The pair is shared app-wide, so the latest call wins.
     */
    public static void setCurrent(BinderObject currentBinder, BinderEntity currentFolder) {
        binder = currentBinder;
        folder = currentFolder;
    }
}
