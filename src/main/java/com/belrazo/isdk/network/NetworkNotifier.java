/*
 * Keeps the last network type in one process-wide Observable and passes each new type to observers
 * as the notify argument.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.util.Log;

import java.util.Observable;

public class NetworkNotifier extends Observable {
	private final static NetworkNotifier instance = new NetworkNotifier();

	private NetworkNotifier() {
	}

	public static NetworkNotifier getInstance() {
		return instance;
	}

	/**
	 * Starts as null, so the first call with any non-null type notifies observers.
	 */
	private NetworkDefs.NetworkType networkType = null;

	public void setNetworkType(NetworkDefs.NetworkType type) {
		Log.d("NetworkNotifier", "setNetworkType(), old type="
				+ NetworkNotifier.this.networkType + ", new type="
				+ type);

		// Observers are only notified when the network type actually changes
		if (NetworkNotifier.this.networkType != type) {
			NetworkNotifier.this.networkType = type;
			// Without setChanged, notifyObservers would return without calling anyone.
			NetworkNotifier.this.setChanged();
			super.notifyObservers(type);
		}
	}

}
