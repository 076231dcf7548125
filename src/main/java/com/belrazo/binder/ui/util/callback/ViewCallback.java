package com.belrazo.binder.ui.util.callback;

/**
 * A view a presenter calls back.
 */
public interface ViewCallback {
}
