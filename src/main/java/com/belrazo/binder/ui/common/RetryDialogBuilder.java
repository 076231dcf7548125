package com.belrazo.binder.ui.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The alert shown when an action failed and may be tried again: a title, a message and buttons.
 */
public class RetryDialogBuilder extends AlertDialog.Builder {

    public RetryDialogBuilder(Context context) {
        // Uses the context's default alert dialog theme.
        super(context);
    }
}
