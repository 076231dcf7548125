package com.belrazo.mepsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppBroadcasts;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.network.NetworkChangeReceiver;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.mepwl.meet.MeetListener;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

import org.parceler.Parcels;

import java.util.Observer;

/**
 * The SDK's client object as the hosting app sees it.
 */
public class MepSdkClient {
    /**
     * Each foreground event asks the SDK to connect, whatever the current state; the context
     * passed in is not used.
     */
    private final EventListener<Context> foregroundListener = context -> BinderClient.getSdk().connect();
    /** The connection comes back with the network: told each time the network type changes. */
    private final Observer networkObserver = (notifier, type) -> {
        // With no network a connect is not tried; the next change to a real network type tries
        // again.
        if (type != NetworkDefs.NetworkType.NONE) {
            BinderClient.getSdk().connect();
        }
    };
    /** The host's own logout, run instead of the SDK's when set. */
    ActionListener<Void> logoutListener;

    /** A binder to open (AppActions.ACTION_JUMP_TO_BINDER, e.g. where a file was copied to): opened as the home opens one. */
    private final BroadcastReceiver jumpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must put a Parcels-wrapped ChatItemVo under "UserBinderVO"; its binder is
            // read without a null check.
            ChatItemVo vo = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            ChatLauncher.openChat(vo.getBinder().getBinderId(), 0, null);
        }
    };
    private Application application;

    /**
     * Must run before registerMeetListener, which needs the application. Each call adds the
     * observer and registers both receivers again, and nothing here unregisters them.
     */
    public void attach(Application application) {
        this.application = application;
        NetworkNotifier.getInstance().addObserver(networkObserver);
        // Registered on the application context, so it stays for the life of the process rather
        // than a screen.
        application.registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A local receiver: only broadcasts sent in this process through LocalBroadcastManager
        // reach it.
        LocalBroadcastManager.getInstance(application).registerReceiver(jumpReceiver,
                new IntentFilter(AppActions.ACTION_JUMP_TO_BINDER));
    }

    /** The meet layer tells the screens itself (MeetEventBus); the host's listener hears its requests (an invite). */
    public void registerMeetListener(MeetListener listener) {
        // The listener hears only ACTION_INVITE; application is null until attach has run.
        LocalBroadcastManager.getInstance(application).registerReceiver(listener,
                new IntentFilter(AppBroadcasts.ACTION_INVITE));
    }

    /**
     * Null until the host sets one.
     */
    public ActionListener<Void> getLogoutListener() {
        return logoutListener;
    }

    /** Told when the app comes to the foreground: reconnects if the connection was lost. */
    public EventListener<Context> getForegroundListener() {
        return foregroundListener;
    }
}
