/*
 * Stores and reads settings in one shared preferences file reached through the application
 * context, so every Context sees the same values. put picks the typed setter from the value's
 * runtime class, and get returns the stored object as it is.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: one private file for every caller. Values are Strings, Booleans,
 * Integers or Longs; get returns the default's type when the key is absent.
 */
public final class PreferenceUtil {
    private static final String FILE_NAME = "app_prefs";

    private PreferenceUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defValue) {
        // getAll returns each value with the type it was stored as, with no conversion to
        // defValue's type. For example, a key put as Integer 5 reads back as Integer 5 even when
        // defValue is a Long.
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : defValue;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value removes the key, so a later get returns its defValue.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as a Double, is kept as its toString text and reads back as a
            // String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
