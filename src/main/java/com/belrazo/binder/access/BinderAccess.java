package com.belrazo.binder.access;

/**
 * The hooks a host app built on the SDK may set: told of plan limits hit, of the binder screen's content moving,
 * and taking over location sharing. This app is its own host: its listener of plan limits tells the user; it sets
 * no other hook, so the screens use their defaults.
 */
public final class BinderAccess {
    /**
     * Made once with the class; every caller of getListener gets this same instance.
     */
    private static final BinderAccessListener listener = new PlanLimitAlerts();

    /** Told where the binder screen's content starts, in its parent and on screen. */
    public interface ContentLayoutListener {
        void onContentLayoutChanged(int top, int screenY);
    }

    /** Shares a location in a binder instead of the app's location picker. */
    public interface LocationHandler {
        void shareLocation(String binderId, Object extras);
    }

    private BinderAccess() {
    }

    public static BinderAccessListener getListener() {
        return listener;
    }

    /**
     * Always null here, since the app sets no hook: callers must check for null and fall back to
     * their defaults.
     */
    public static ContentLayoutListener getContentLayoutListener() {
        return null;
    }

    /**
     * Always null as well: sharing goes through the app's own location picker.
     */
    public static LocationHandler getLocationHandler() {
        return null;
    }
}
