package com.belrazo.mepwl.config;

import android.content.Context;

import com.belrazo.mepwl.R;

/**
 * The app's build-time configuration.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** Where "Contact us" leads: "true" for the built-in form, a URL for a web page, "" for none. */
    public static String getContactUsUrl(Context context) {
        // A null context gives "", the same as having no contact option.
        return context == null ? "" : context.getString(R.string.contact_us_url);
    }
}
