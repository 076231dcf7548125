package com.belrazo.binder.ui.conversation;

/**
 * The presenter of the binder screen shown last.
 */
public final class PresenterRegistry {
    /**
     * Static, so it holds the presenter after its screen is gone, until the next register call.
     */
    private static BinderEventListener current;

    private PresenterRegistry() {
    }

    public static void register(BinderEventListener presenter) {
        // A later registration replaces the earlier one; only one presenter is held.
        current = presenter;
    }
}
