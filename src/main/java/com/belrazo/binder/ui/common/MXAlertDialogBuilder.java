package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert dialog's builder in the app's dialog theme.
 */
public class MXAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * theme is a style resource id; 0 gives the context's default alert dialog theme.
     */
    public MXAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }
}
