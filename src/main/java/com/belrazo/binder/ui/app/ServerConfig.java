package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.common.framework.R;

/**
 * The server the app talks to, from the base-domain setting (the preference
 * key_pref_app_base_domain, else the base-domain resource).
 */
public class ServerConfig {

    ServerConfig() {
    }

    public String getBaseUrl() {
        // Always https. The base domain is expected without a scheme.
        return "https://" + getBaseDomain();
    }

    /** The terms of service page on the server, or null when the address is not a URL. */
    public java.net.URL getTermsUrl() {
        return page("/terms");
    }

    /** The policies page on the server, or null when the address is not a URL. */
    public java.net.URL getPolicyUrl() {
        return page("/policies");
    }

    private java.net.URL page(String path) {
        try {
            return new java.net.URL(getBaseUrl() + path);
        } catch (java.net.MalformedURLException e) {
            // A malformed address gives null, so callers must check for it.
            return null;
        }
    }

    public String getBaseDomain() {
        // The preference wins over the resource and is read on every call. It must hold a String,
        // or the cast fails.
        return (String) PreferenceUtil.get(AppResources.getAppContext(),
                "key_pref_app_base_domain", AppResources.getString(R.string.moxo_base_domain));
    }
}
