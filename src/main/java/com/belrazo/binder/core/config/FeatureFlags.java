package com.belrazo.binder.core.config;

import com.belrazo.binder.ui.app.AppResources;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's feature switches: each is an R.bool value, unless it was turned off at run time.
 * There is one instance, so a switch turned off here is off for every reader.
 */
public final class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    private final Map<Integer, Boolean> overrides = new HashMap<>();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    public synchronized boolean isEnabled(int boolRes) {
        Boolean value = overrides.get(boolRes);
        return value != null ? value : AppResources.getAppContext().getResources().getBoolean(boolRes);
    }

    public boolean getBoolean(int boolRes) {
        return isEnabled(boolRes);
    }

    public void disable(int boolRes) {
        set(boolRes, false);
    }

    /** Turns a switch on or off at run time, over its resource value. */
    public synchronized void set(int boolRes, boolean enabled) {
        overrides.put(boolRes, enabled);
    }
}
