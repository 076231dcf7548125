package com.belrazo.mepwl.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private key-value file holding what fingerprint sign-in needs: the saved user, its secret
 * and login type, and the per-user fingerprint switch.
 */
public class BiometricStore {
    private final SharedPreferences prefs;

    public BiometricStore(Context context, String fileName) {
        // The application context keeps the store from holding an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, and a get right after sees the new value. Each
        // put is its own edit, so several puts are not saved together.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
