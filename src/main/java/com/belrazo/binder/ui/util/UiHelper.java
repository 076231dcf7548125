package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.util.Log;

/**
 * Usage events of the binder screens, written to the app's log.
 */
public final class UiHelper {

    private UiHelper() {
    }

    public static void trackFileCreated(BinderFile file, String kind) {
        Log.i("usage", "file created: {} ({})", file.getName(), kind);
    }
}
