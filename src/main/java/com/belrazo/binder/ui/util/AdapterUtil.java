package com.belrazo.binder.ui.util;

import android.widget.BaseAdapter;

/**
 * Lists let go of an adapter that is going away.
 */
public final class AdapterUtil {

    private AdapterUtil() {
    }

    /** The lists showing the adapter are told its data is gone. */
    public static void unregister(BaseAdapter adapter) {
        // Observers are told the data is invalid; they are not removed.
        adapter.notifyDataSetInvalidated();
    }
}
