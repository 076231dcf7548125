package com.belrazo.mepsdk;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import c.g.c.b_2;

/**
 * The SDK's entry point for the hosting app: setup, the signed-in state and sign-out.
 */
public final class MepSdk {
    private static final MepSdkClient client = new MepSdkClient();
    /**
     * Callers waiting for a sign-in; each is completed once, then dropped.
     */
    private static final List<ApiCallback<Void>> loginWaiters = new ArrayList<>();
    private static LinkListener linkListener;

    /** The host app's handler for the links the SDK recognises (e.g. a scanned invite QR code). */
    public interface LinkListener {
        void onLink(Uri uri);
    }

    private MepSdk() {
    }

    /** DEBUG also logs the client's traffic. */
    public static void setLogLevel(b_2 level) {
        // Any level other than DEBUG turns traffic logging off.
        BinderClient.getSdk().setLogTraffic(level == b_2.DEBUG);
    }

    public static void init(Context context) {
        BinderClient.getInstance().init(context);
        // Every session expiry reported by the client is fanned out to MepEvents' listeners.
        BinderClient.getSdk().setSessionExpiredListener(MepEvents::notifySessionExpired);
    }

    /** Connects to the site named by the base domain. */
    public static void init(String baseDomain, LinkConfig config) {
        SdkConfigurator.configure(baseDomain, config);
    }

    public static void setLinkListener(LinkListener listener) {
        linkListener = listener;
    }

    public static LinkListener getLinkListener() {
        return linkListener;
    }

    public static MepSdkClient getClient() {
        return client;
    }

    public static boolean isLoggedIn() {
        return CoreSession.getInstance().getAccountManager().isLoggedIn();
    }

    /** When the signed-in user was last active (sent a request); 0 when nobody is signed in. */
    public static long getLastActiveTime() {
        return BinderClient.getSdk().getLastActiveTime();
    }

    /** Completes once a user is signed in: at once when one is, else after the next sign-in. */
    public static void loginWithCallback(ApiCallback<Void> callback) {
        // The waiter is added before the check, so the immediate notify below also completes it.
        loginWaiters.add(callback);
        // Set again on every call; when it fires, it completes all waiting callers, not only this
        // one.
        BinderClient.getSdk().setSignInListener(MepSdk::notifyLoggedIn);
        if (isLoggedIn()) {
            notifyLoggedIn();
        }
    }

    private static void notifyLoggedIn() {
        // Copied and cleared before calling, so a waiter that calls loginWithCallback again waits
        // for the next sign-in instead of being completed twice in this loop.
        List<ApiCallback<Void>> waiters = new ArrayList<>(loginWaiters);
        loginWaiters.clear();
        for (ApiCallback<Void> waiter : waiters) {
            waiter.onCompleted(null);
        }
    }

    /** Signs out: the server is told, and the user is forgotten here even when the server cannot be reached. */
    public static void unlink(ApiCallback<Void> callback) {
        signOut(callback, false);
    }

    /** The user's sign-out: as unlink, then the app's logout listeners take the user to its landing screen. */
    public static void logout(ApiCallback<Void> callback) {
        signOut(callback, true);
    }

    private static void signOut(final ApiCallback<Void> callback, final boolean logout) {
        // The callback completes for any reply, errors included, so sign-out never reports a
        // failure.
        BinderClient.getSdk().sendRequest(new ApiRequest("LOGOUT"), (ApiResponse response, String requestId) -> {
            if (callback != null) {
                callback.onCompleted(null);
            }
            // Logout listeners run after the caller's callback.
            if (logout) {
                MepEvents.notifyLogout();
            }
        });
    }
}
