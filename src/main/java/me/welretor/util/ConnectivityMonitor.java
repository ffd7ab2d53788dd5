/*
 * Wraps a default-network callback whose events are reposted to the main thread. start() registers
 * it and reports the current state at once; stop() unregisters it and drops any queued reports.
 * The callback field doubles as the running flag.
 */
package me.welretor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells its listener, on the main thread, whether the device has a network connection: once on
 * start() and again on every change until stop().
 */
public class ConnectivityMonitor {

	public interface ConnectivityListener {
		void onConnectivityChanged(boolean isConnected);
	}

	private final Context context;
	private final ConnectivityManager connectivityManager;
	private final ConnectivityListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ConnectivityManager.NetworkCallback callback;

	public ConnectivityMonitor(Context context, ConnectivityListener listener) {
		this.context = context.getApplicationContext();
		this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.listener = listener;
	}

	public void start() {
		// A second start() registers no second callback.
		if (callback != null) {
			return;
		}
		callback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				post(true);
			}

			@Override
			public void onLost(Network network) {
				// Losing one network may leave another connected, so the state is read again
				// rather than taken as false.
				post(isConnected());
			}
		};
		connectivityManager.registerDefaultNetworkCallback(callback);
		// This first report is made directly on the caller's thread, not posted.
		listener.onConnectivityChanged(isConnected());
	}

	public void stop() {
		if (callback == null) {
			return;
		}
		connectivityManager.unregisterNetworkCallback(callback);
		callback = null;
		mainHandler.removeCallbacksAndMessages(null);
	}

	public boolean isConnected() {
		return ConnectivityChecker.INST.isConnected(context);
	}

	private void post(final boolean connected) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A report queued just before stop() still runs; this check keeps it from reaching
				// the listener.
				if (callback != null) {
					listener.onConnectivityChanged(connected);
				}
			}
		});
	}
}
