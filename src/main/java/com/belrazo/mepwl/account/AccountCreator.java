package com.belrazo.mepwl.account;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.belrazo.mepwl.fingerprint.FingerprintManager;

/**
 * Finishes a new account's first sign-in on this device: offers to keep the credential for
 * fingerprint sign-in, then tells the listener.
 */
public class AccountCreator {
    private final Activity activity;

    public interface Listener {
        void onSuccess();

        void onError(String title, String message, int code);
    }

    public AccountCreator(Activity activity) {
        this.activity = activity;
    }

    /** type: 100 email, 300 phone. */
    public void create(String id, String password, int type, Listener listener) {
        // Both outcomes end in onSuccess. A saved credential, a cancelled prompt and a device
        // without a sensor all let the new account continue, and onError is never called here.
        Runnable done = listener::onSuccess;
        // The activity must be a FragmentActivity; any other Activity fails this cast with a
        // ClassCastException.
        new FingerprintManager((FragmentActivity) activity).saveCredential(id, password, type,
                new FingerprintManager.Callback() {
                    @Override
                    public void startLoginWithType(String userId, String secret, int loginType) {
                        done.run();
                    }

                    @Override
                    public void closeLogin() {
                        done.run();
                    }
                });
    }
}
