package com.belrazo.binder.ui.util;

import android.os.SystemClock;

/**
 * Tells a second tap that follows the first within half a second, so a screen is not opened twice.
 */
public final class ClickUtils {
    private static long lastClick;

    private ClickUtils() {
    }

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // The first tap ever (lastClick 0) is never fast. Every call resets the clock, so taps 300
        // ms apart keep counting as fast, across all screens.
        boolean fast = lastClick != 0 && now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
