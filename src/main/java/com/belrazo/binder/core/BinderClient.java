package com.belrazo.binder.core;

import android.content.Context;

import com.belrazo.isdk.NetworkDefs;

/**
 * The process-wide client core: the application context and the one {@link NetworkDefs} client every layer
 * (entities, auth, SDK facade) talks through.
 */
public class BinderClient {
    private static final BinderClient instance = new BinderClient();

    private final NetworkDefs sdk = new NetworkDefs();
    private Context context;

    public static BinderClient getInstance() {
        return instance;
    }

    public static NetworkDefs getSdk() {
        return instance.sdk;
    }

    /**
     * Keeps the application context rather than the one passed in, which may be an activity that
     * this process-wide object would otherwise hold past its life.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** Where files made or copied on the device wait before they are uploaded. */
    public String getCachePath() {
        // Needs init first: until then context is null and this throws.
        return context.getCacheDir().getPath();
    }
}
