package com.belrazo.binder.ui.notification;

/**
 * Which binder is on screen, so that its new content is not notified.
 */
public final class BinderNotifier {
    private static final BinderNotifier instance = new BinderNotifier();

    private BinderNotifier() {
    }

    /**
     * The one notifier shared by all callers; setActiveBinder keeps nothing, so there is no state
     * to guard.
     */
    public static BinderNotifier getInstance() {
        return instance;
    }

    /** null: no binder is on screen. The app posts no notifications of new content, so nothing is kept. */
    public void setActiveBinder(String binderId) {
    }
}
