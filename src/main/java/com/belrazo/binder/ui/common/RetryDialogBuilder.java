package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The alert shown when an action failed and may be tried again: a title, a message and buttons.
 */
public class RetryDialogBuilder extends AlertDialog.Builder {

    public RetryDialogBuilder(Context context) {
        super(context);
    }
}
