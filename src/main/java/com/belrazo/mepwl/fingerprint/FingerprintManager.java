package com.belrazo.mepwl.fingerprint;

import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager.AuthenticationCallback;
import android.hardware.fingerprint.FingerprintManager.AuthenticationResult;
import android.os.CancellationSignal;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.belrazo.mepwl.R;
import com.belrazo.mepwl.storage.BiometricStore;

/**
 * Fingerprint sign-in: saves one credential (user id, secret, login type) behind a fingerprint
 * check and hands it back after a later check. The sensor is the device's.
 */
public class FingerprintManager {
    private static final String KEY_USER_ID = "key_biometric_user_id";
    private static final String KEY_SECRET = "key_biometric_secret";
    private static final String KEY_LOGIN_TYPE = "key_biometric_login_type";
    private static final String KEY_SWITCH = "key_biometric_switch_enable";

    private final FragmentActivity activity;
    private final BiometricStore store;
    private CancellationSignal signal;
    private AlertDialog prompt;

    public FingerprintManager(FragmentActivity activity) {
        this.activity = activity;
        // Every instance reads the same store file, so the onboarding and login screens share one
        // credential.
        this.store = new BiometricStore(activity, "key_biometric_file_name");
    }

    private android.hardware.fingerprint.FingerprintManager sensor() {
        return activity.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
    }

    /** The device has a sensor with at least one enrolled finger. */
    public boolean isSupported() {
        android.hardware.fingerprint.FingerprintManager sensor = sensor();
        return sensor != null && sensor.isHardwareDetected() && sensor.hasEnrolledFingerprints();
    }

    /** A credential is saved and fingerprint sign-in is switched on for its user. */
    public boolean hasSavedCredential() {
        String userId = store.getString(KEY_USER_ID, "");
        // The switch is keyed by user id (KEY_SWITCH + id), so it is on or off per user. An empty
        // id means nothing is saved.
        return !TextUtils.isEmpty(userId) && store.getBoolean(KEY_SWITCH + userId, false);
    }

    /** After a matching finger, the saved credential goes to callback.startLoginWithType. */
    public void authenticate(FragmentActivity host, final Callback callback) {
        if (!isSupported() || !hasSavedCredential()) {
            return;
        }
        final String userId = store.getString(KEY_USER_ID, "");
        final String secret = store.getString(KEY_SECRET, "");
        // These are read only after the checks above; the type is 0 when it was never stored.
        final int type = store.getInt(KEY_LOGIN_TYPE, 0);
        // There is no cancel action: Cancel only closes the prompt and the callback is not told.
        check(host, () -> callback.startLoginWithType(userId, secret, type), null);
    }

    /**
     * Saves the credential once a finger matches and then continues the sign-in with it; without
     * a sensor, or when the user cancels, the sign-in closes without saving.
     */
    public void saveCredential(final String userId, final String secret, final int type,
            final Callback callback) {
        // Without a sensor nothing is stored, and closeLogin still lets the caller continue.
        if (!isSupported()) {
            callback.closeLogin();
            return;
        }
        // The credential is written only after a matching finger. The switch is keyed by this user
        // id.
        check(activity, () -> {
            store.putString(KEY_USER_ID, userId);
            store.putString(KEY_SECRET, secret);
            store.putInt(KEY_LOGIN_TYPE, type);
            store.putBoolean(KEY_SWITCH + userId, true);
            callback.startLoginWithType(userId, secret, type);
        }, callback::closeLogin);
    }

    private void check(FragmentActivity host, final Runnable onMatch, final Runnable onCancel) {
        // Any earlier prompt and sensor listening are cancelled first, so only one check is live
        // at a time.
        dismiss();
        signal = new CancellationSignal();
        // Kept per check: a late success from a cancelled check finds signal changed or null, and
        // it is dropped.
        final CancellationSignal current = signal;
        prompt = new AlertDialog.Builder(host)
                .setTitle(R.string.Fingerprint_sign_in)
                .setMessage(R.string.Touch_the_fingerprint_sensor)
                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    dismiss();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .setCancelable(false)
                .show();
        // sensor() is non-null here, because both callers check isSupported() first. A finger that
        // does not match is not handled, so the prompt stays until a match or Cancel.
        sensor().authenticate(null, current, 0, new AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(AuthenticationResult result) {
                if (current == signal) {
                    dismiss();
                    onMatch.run();
                }
            }
        }, null);
    }

    /** Closes the fingerprint prompt and stops listening to the sensor. */
    public void dismiss() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
        if (prompt != null) {
            prompt.dismiss();
            prompt = null;
        }
    }

    public void stop() {
        dismiss();
    }

    /** Forgets the saved credential and turns fingerprint sign-in off for its user. */
    public void clear() {
        // The switch is cleared for the stored id before the id is emptied. In the other order the
        // switch would stay on for that user. The login type is kept.
        store.putBoolean(KEY_SWITCH + store.getString(KEY_USER_ID, ""), false);
        store.putString(KEY_USER_ID, "");
        store.putString(KEY_SECRET, "");
    }

    public interface Callback {
        void startLoginWithType(String userId, String secret, int loginType);

        void closeLogin();
    }
}
