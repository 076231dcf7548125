/*
 * Converts each broadcast into a network kind by reading the current connection from
 * NetworkStatus. It maps that to none, Wi-Fi or WAN and hands it to the shared notifier.
 */
package com.belrazo.isdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.util.NetworkStatus;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkStatus.NetType netType = NetworkStatus.getNetType(context);

		switch (netType) {
		case NET_NO:
			NetworkNotifier.getInstance().setNetworkType(NetworkDefs.NetworkType.NONE);
			break;
		case NET_WIFI:
			NetworkNotifier.getInstance().setNetworkType(NetworkDefs.NetworkType.WIFI);
			break;
		// Any connection type other than none or Wi-Fi is reported as WAN.
		default:
			NetworkNotifier.getInstance().setNetworkType(NetworkDefs.NetworkType.WAN);
			break;
		}
	}
}
