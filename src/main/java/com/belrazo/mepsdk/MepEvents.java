package com.belrazo.mepsdk;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's hooks for the hosting app: who opens scheme links, quick links and deep links, and
 * who hears of an expired session and of a logout.
 */
public final class MepEvents {
    private static DeepLinkHandler deepLinkHandler;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notify loop runs; the loop
     * goes on over the list as it was.
     */
    private static final List<SessionExpiredListener> sessionExpiredListeners = new CopyOnWriteArrayList<>();
    private static final List<LogoutListener> logoutListeners = new CopyOnWriteArrayList<>();

    private MepEvents() {
    }

    /** The app's scheme handler is also the SDK's link listener (e.g. for a scanned invite). */
    public static void setSchemeHandler(SchemeHandler handler) {
        // Stored in MepSdk, not here; a later call replaces the handler.
        MepSdk.setLinkListener(handler);
    }

    /** Quick links (e.g. a contact-us page) go to this listener; see CallbackRegistry. */
    public static void setQuickLinkHandler(CallbackRegistry.QuickLinkListener handler) {
        // A later call replaces the earlier handler.
        CallbackRegistry.setQuickLinkListener(handler);
    }

    /**
     * One handler only: a later call replaces it, and null makes openDeepLink do nothing.
     */
    public static void setDeepLinkHandler(DeepLinkHandler handler) {
        deepLinkHandler = handler;
    }

    public static void addSessionExpiredListener(SessionExpiredListener listener) {
        // Adding the same listener twice keeps one entry, so it is called once per event.
        if (!sessionExpiredListeners.contains(listener)) {
            sessionExpiredListeners.add(listener);
        }
    }

    public static void addLogoutListener(LogoutListener listener) {
        // Duplicates are ignored, as for session-expired listeners.
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    public static void removeSessionExpiredListener(SessionExpiredListener listener) {
        // Removing a listener that was never added does nothing.
        sessionExpiredListeners.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /** Hands a link in the app's own scheme to the app's handler. */
    public static void openSchemeLink(Uri uri) {
        MepSdk.LinkListener handler = MepSdk.getLinkListener();
        // With no handler set, the link is dropped and the caller is not told.
        if (handler != null) {
            handler.onLink(uri);
        }
    }

    /** Hands a link that needs a signed-in user to the app's handler. */
    public static void openDeepLink(Uri uri) {
        if (deepLinkHandler != null) {
            deepLinkHandler.onDeepLink(uri);
        }
    }

    /** The server ended the session. */
    public static void notifySessionExpired() {
        // Listeners are called in the order they were added, on the caller's thread.
        for (SessionExpiredListener listener : sessionExpiredListeners) {
            listener.onSessionExpired();
        }
    }

    /** The user logged out. */
    public static void notifyLogout() {
        for (LogoutListener listener : logoutListeners) {
            listener.navigateToLanding();
        }
    }

    /** Opens a link in the app's own scheme: the SDK's link listener under the app's name. */
    public interface SchemeHandler extends MepSdk.LinkListener {
    }

    /** Opens a link that needs a signed-in user. */
    public interface DeepLinkHandler {
        void onDeepLink(Uri uri);
    }

    public interface SessionExpiredListener {
        void onSessionExpired();
    }

    /** After a logout the app shows its landing screen. */
    public interface LogoutListener {
        void navigateToLanding();
    }
}
