package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.mepwl.meet.MeetListener;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * The SDK's client object as the hosting app sees it.
 */
public class MepSdkClient {
    private final EventListener<Context> foregroundListener = context -> BinderClient.getSdk().connect();
    /** Told about meetings by the meet layer. */
    MeetListener meetListener;
    /** The host's own logout, run instead of the SDK's when set. */
    ActionListener<Void> logoutListener;

    public void attach(Application application) {
        BinderClient.getInstance().init(application);
    }

    public void registerMeetListener(MeetListener listener) {
        meetListener = listener;
    }

    public ActionListener<Void> getLogoutListener() {
        return logoutListener;
    }

    /** Told when the app comes to the foreground: reconnects if the connection was lost. */
    public EventListener<Context> getForegroundListener() {
        return foregroundListener;
    }
}
