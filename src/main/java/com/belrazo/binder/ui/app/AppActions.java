package com.belrazo.binder.ui.app;

/**
 * Local broadcasts the screens send.
 */
public final class AppActions {
    /** Open the binder in the extra "UserBinderVO". */
    public static final String ACTION_JUMP_TO_BINDER = "com.belrazo.action.ACTION_JUMP_TO_BINDER";

    private AppActions() {
    }
}
