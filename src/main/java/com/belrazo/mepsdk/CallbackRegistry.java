package com.belrazo.mepsdk;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.mepsdk.dashboard.QuickLinkData;

/**
 * Callbacks the hosting app registers with the SDK.
 */
public final class CallbackRegistry {
    private static QuickLinkListener quickLinkListener;

    private CallbackRegistry() {
    }

    /**
     * Package-private: apps set it through MepEvents.setQuickLinkHandler; a later call replaces
     * it.
     */
    static void setQuickLinkListener(QuickLinkListener listener) {
        quickLinkListener = listener;
    }

    /**
     * null until a handler is set.
     */
    public static QuickLinkListener getQuickLinkListener() {
        return quickLinkListener;
    }

    /** Opens a quick link; context, source and extras may be null. */
    public interface QuickLinkListener {
        void onQuickLinkClicked(Context context, String source, QuickLinkData link, Bundle extras);
    }
}
