package com.belrazo.sdk.common;

import android.view.View;

/**
 * A host app's handler for an action on a view, with its data.
 */
public interface ActionListener<T> {
    void onAction(View view, T data);
}
