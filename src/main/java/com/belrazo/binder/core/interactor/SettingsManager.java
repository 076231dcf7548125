package com.belrazo.binder.core.interactor;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.NetworkDefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's organization's plan values (type 1: the org's own property of that name) and settings (type
 * 0: the key of its "group_settings" JSON), as the server sends them; absent ones give the default.
 */
public final class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    public long getLong(int type, String key, long defaultValue) {
        NetworkDefs client = BinderClient.getSdk();
        // Type 0 reads the "group_settings" JSON. Any other type, not only 1, reads the org
        // property named key.
        String value = client.getStore().getStringProperty(client.getOrgId(), "", type == 0 ? "group_settings" : key);
        try {
            if (value != null && type == 0) {
                JSONObject settings = new JSONObject(value);
                // With group_settings {"max":5}, getLong(0, "max", 1) gives 5, and getLong(0,
                // "min", 1) gives 1.
                return settings.has(key) ? settings.getLong(key) : defaultValue;
            }
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (JSONException | NumberFormatException e) {
            return defaultValue;
        }
    }
}
