package com.belrazo.binder.support;

import com.belrazo.core.CoreSession;

/**
 * Features the organization turns on or off.
 */
public final class FeatureConfig {

    private FeatureConfig() {
    }

    /** Direct audio calls, else a meet is started for a call. */
    public static boolean isCallEnabled() {
        // Read on every call, so it follows the organization's current setting.
        return CoreSession.getInstance().getOrgManager().getOrganization().isCallEnabled();
    }
}
