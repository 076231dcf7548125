package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.network.NetworkChangeReceiver;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.mepwl.meet.MeetListener;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

import java.util.Observer;

/**
 * The SDK's client object as the hosting app sees it.
 */
public class MepSdkClient {
    private final EventListener<Context> foregroundListener = context -> BinderClient.getSdk().connect();
    /** The connection comes back with the network: told each time the network type changes. */
    private final Observer networkObserver = (notifier, type) -> {
        if (type != NetworkDefs.NetworkType.NONE) {
            BinderClient.getSdk().connect();
        }
    };
    /** The host's own logout, run instead of the SDK's when set. */
    ActionListener<Void> logoutListener;

    public void attach(Application application) {
        NetworkNotifier.getInstance().addObserver(networkObserver);
        application.registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The meet layer tells the screens itself (MeetEventBus), so the host's listener is not kept. */
    public void registerMeetListener(MeetListener listener) {
    }

    public ActionListener<Void> getLogoutListener() {
        return logoutListener;
    }

    /** Told when the app comes to the foreground: reconnects if the connection was lost. */
    public EventListener<Context> getForegroundListener() {
        return foregroundListener;
    }
}
