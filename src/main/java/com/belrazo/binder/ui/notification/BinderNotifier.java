package com.belrazo.binder.ui.notification;

/**
 * Which binder is on screen, so that its new content is not notified.
 */
public final class BinderNotifier {
    private static final BinderNotifier instance = new BinderNotifier();
    private String activeBinderId;

    private BinderNotifier() {
    }

    public static BinderNotifier getInstance() {
        return instance;
    }

    /** null: no binder is on screen. */
    public void setActiveBinder(String binderId) {
        activeBinderId = binderId;
    }
}
