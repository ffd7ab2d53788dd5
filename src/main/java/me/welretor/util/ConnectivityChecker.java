/*
 * Asks the system for the active network on each call; the single enum instance keeps no state.
 */
package me.welretor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public enum ConnectivityChecker {
	INST;

	public boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// No active network counts as not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
