package com.belrazo.sdk.common;

import android.view.View;

/**
 * The host app's handler for an action the user started on a view.
 */
public interface ActionListener<T> {
    /**
     * view is the one the action started on; argument is null when T is Void.
     */
    void onAction(View view, T argument);
}
