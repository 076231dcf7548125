package com.belrazo.mepsdk.presence;

import com.belrazo.mepsdk.R;

/**
 * Texts of presence statuses.
 */
public final class PresenceUtils {

    private PresenceUtils() {
    }

    /** The name of a status as others see it: an invisible user (300) looks offline. */
    public static int getStatusResId(int status) {
        // Any code other than 100 and 200, unknown ones included, is named Offline.
        // MXPresenceTextView colours the same codes.
        switch (status) {
            case 100:
                return R.string.Available;
            case 200:
                return R.string.Busy;
            default:
                return R.string.Offline;
        }
    }
}
