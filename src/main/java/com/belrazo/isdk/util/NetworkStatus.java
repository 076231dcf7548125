package com.belrazo.isdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network as the system reports it.
 */
public final class NetworkStatus {
    /** NET_MOBILE stands for every connected network other than Wi-Fi (mobile data, ethernet...). */
    public enum NetType {
        NET_NO, NET_WIFI, NET_MOBILE
    }

    private NetworkStatus() {
    }

    /**
     * Reads the deprecated NetworkInfo API; the warning is silenced on purpose.
     */
    @SuppressWarnings("deprecation")
    public static NetType getNetType(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // No ConnectivityManager, no active network, or a network not yet connected all read as
        // NET_NO.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NET_NO;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.NET_WIFI : NetType.NET_MOBILE;
    }
}
