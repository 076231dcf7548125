package com.belrazo.mepsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * Sign-in on a site: with an email address or a phone number and the password, or with a token an identity
 * provider handed back. An empty domain means the current site.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    /**
     * Email sign-in: phone is passed as null.
     */
    public static void loginWithEmail(String domain, String email, String password, boolean force,
                                      ApiCallback<? super Void> callback) {
        login(domain, email, null, password, null, force, callback);
    }

    /**
     * Phone sign-in: email is passed as null.
     */
    public static void loginWithPhone(String domain, String phone, String password, boolean force,
                                      ApiCallback<? super Void> callback) {
        login(domain, null, phone, password, null, force, callback);
    }

    /**
     * Always goes to the server: unlike login, there is no force flag and no signed-in check.
     */
    public static void loginWithToken(String domain, String token, ApiCallback<? super Void> callback) {
        configure(domain);
        InteractorFactory.getInstance().makeLoginInteractor().loginWithAccessToken(token, relay(callback));
    }

    /** Unless forced, a user already signed in stays signed in and the callback completes. */
    static void login(String domain, String email, String phone, String password, String clientId, boolean force,
                      ApiCallback<? super Void> callback) {
        // The site is configured first, even when the user is already signed in and nothing gets
        // sent.
        configure(domain);
        if (!force && MepSdk.isLoggedIn()) {
            if (callback != null) {
                // Posted rather than called, so the callback arrives on the main thread after
                // login has returned.
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(null));
            }
            return;
        }
        InteractorFactory.getInstance().makeLoginInteractor().loginWithLocal(email, phone, password, clientId,
                relay(callback));
    }

    private static void configure(String domain) {
        // A null or empty domain keeps the current site.
        if (!TextUtils.isEmpty(domain)) {
            SdkConfigurator.configure(domain, null);
        }
    }

    /**
     * callback may be null; the landing step is still recorded on an error.
     */
    private static ResultCallback<Void> relay(final ApiCallback<? super Void> callback) {
        return new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The landing step is kept only when the application object implements
                // SdkEvents.Listener; otherwise only the callback hears the error.
                Context app = BinderClient.getInstance().getContext();
                // an answer asking for a landing step: the app shows it on its next onboarding screen
                if ((errorCode == 80000 || errorCode == 80010) && app instanceof SdkEvents.Listener) {
                    ((SdkEvents.Listener) app).setPendingLandingStep(errorCode);
                }
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };
    }
}
