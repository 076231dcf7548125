package com.belrazo.mepwl.fingerprint;

import android.support.v4.app.FragmentActivity;

/**
 * The login screen's view of fingerprint sign-in: the same saved credential as the onboarding
 * screen's FingerprintManager, reported through the login screen's callback.
 */
public class FingerprintLoginManager extends FingerprintManager {

    public FingerprintLoginManager(FragmentActivity activity) {
        super(activity);
    }

    /** A sensor is there and a credential is saved to sign in with. */
    public boolean isAvailable() {
        return isSupported() && hasSavedCredential();
    }

    /** Saves after a matching finger; the login continues with onComplete either way. */
    public void saveCredentials(String userId, String secret, int type, final Callback callback) {
        // Saving, cancelling and having no sensor all end in onComplete, so the login never stops
        // at the fingerprint step.
        saveCredential(userId, secret, type, new FingerprintManager.Callback() {
            @Override
            public void startLoginWithType(String id, String s, int t) {
                callback.onComplete();
            }

            @Override
            public void closeLogin() {
                callback.onComplete();
            }
        });
    }

    /**
     * With no sensor or no saved credential nothing happens and callback is never called.
     */
    public void authenticate(FragmentActivity host, final Callback callback) {
        authenticate(host, new FingerprintManager.Callback() {
            @Override
            public void startLoginWithType(String userId, String secret, int type) {
                callback.onAuthenticated(userId, secret, type);
            }

            // Cancel is ignored, so the login screen stays as it is; onAuthenticated follows only
            // a matching finger.
            @Override
            public void closeLogin() {
            }
        });
    }

    public interface Callback {
        void onComplete();

        void onAuthenticated(String userId, String idToken, int loginType);
    }
}
