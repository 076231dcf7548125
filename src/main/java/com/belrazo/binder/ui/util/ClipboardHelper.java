/*
 * Puts text on the system clipboard as unlabeled plain text; a null text is stored as an empty
 * string.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text put on the system clipboard.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    public static void copyToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
    }
}
