package com.belrazo.mepsdk;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.sdk.LinkConfig;

/**
 * Points the SDK at a site.
 */
public final class SdkConfigurator {

    private SdkConfigurator() {
    }

    /**
     * Connects to the server of the base domain ("host:port", or a host name served on port 443). A different site
     * than the current one ends the current session.
     */
    public static void configure(String domain, LinkConfig config) {
        // Ending the session on a change of site is left to setBaseDomain.
        BinderClient.getSdk().setBaseDomain(domain);
    }
}
