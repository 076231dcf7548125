package com.belrazo.binder.core.base;

/**
 * Callbacks of a binder screen to its host.
 */
public final class BinderCallbacks {

    /**
     * Never instantiated; the class only groups the interface.
     */
    private BinderCallbacks() {
    }

    /** A binder screen. */
    public interface Listener {
    }
}
