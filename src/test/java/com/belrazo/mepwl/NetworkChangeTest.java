/*
 * Drives the app's connectivity handling through Robolectric. connectivityChanges sets the shadow
 * ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and idles so the app's
 * registered receiver runs. One test records what the NetworkNotifier singleton hands its
 * observers and expects one notification per change of network type. The other stops the Server
 * until the session drops, reports no network, restarts the Server on the same port, reports
 * Wi-Fi, and waits for CoreSession to connect again.
 */
package com.belrazo.mepwl;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.core.CoreSession;
import com.belrazo.isdk.NetworkDefs.NetworkType;
import com.belrazo.isdk.network.NetworkNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Connectivity changes the system broadcasts, as the receiver the app registers at its start passes them on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    /** Sets the active network (-1: none) and broadcasts the change to the app. */
    @SuppressWarnings("deprecation")
    private static void connectivityChanges(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // A negative type clears the active network to null; any other type installs a CONNECTED
        // NetworkInfo of that type with subtype 0, marked available, so the receiver reads the new
        // state when the broadcast arrives.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the main looper run so the broadcast reaches the receiver before the caller goes
        // on.
        AppTesting.idle(10);
    }

    @Test
    public void observersAreToldOncePerNetworkTypeChange() {
        List<Object> told = new ArrayList<>();
        // Records the second argument of each update, the value the notifier announces.
        Observer observer = (notifier, type) -> told.add(type);
        NetworkNotifier.getInstance().addObserver(observer);
        try {
            connectivityChanges(-1);
            connectivityChanges(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi twice in a row: the expected list holds WIFI once, so a broadcast with no
            // change of type must not notify.
            connectivityChanges(ConnectivityManager.TYPE_WIFI);
            connectivityChanges(ConnectivityManager.TYPE_MOBILE);
        } finally {
            // Removed in finally because the notifier is a shared singleton; a leftover observer
            // would keep adding to this list in later tests.
            NetworkNotifier.getInstance().deleteObserver(observer);
        }
        // Order follows the broadcasts, with TYPE_MOBILE expected as WAN.
        assertEquals(Arrays.asList(NetworkType.NONE, NetworkType.WIFI, NetworkType.WAN), told);
    }

    @Test
    public void clientReconnectsWhenTheNetworkComesBack() throws Exception {
        Server server = new Server();
        // Port 0 lets the system pick a free port; the chosen one is read back from the address
        // below.
        server.start(0);
        try {
            AppTesting.pointAt(server);
            String address = server.getAddress();
            server.stop();
            // Waits until the session has noticed the lost server, so the later connection is a
            // real reconnect.
            AppTesting.idleUntil(() -> !CoreSession.getInstance().isConnected());
            connectivityChanges(-1);
            // Restarts on the old port, parsed from the text after the last colon of the address,
            // so the address the app was given still reaches it.
            server.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
            connectivityChanges(ConnectivityManager.TYPE_WIFI);
            AppTesting.idleUntil(() -> CoreSession.getInstance().isConnected());
        } finally {
            server.stop();
        }
    }
}
