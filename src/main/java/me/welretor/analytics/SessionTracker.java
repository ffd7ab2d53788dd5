package me.welretor.analytics;

import android.content.Context;
import android.os.SystemClock;

/**
 * Tracks how long the app is in use: start() opens a session, stop() closes it and records its
 * length as a "session" analytics event. Repeated start() or stop() calls change nothing.
 */
public class SessionTracker {
	private static SessionTracker instance;

	private long sessionStart = -1;
	private long totalMillis;

	public static synchronized SessionTracker getInstance(Context context) {
		if (instance == null) {
			instance = new SessionTracker();
		}
		return instance;
	}

	public synchronized void start() {
		if (sessionStart < 0) {
			sessionStart = SystemClock.elapsedRealtime();
		}
	}

	public synchronized void stop() {
		if (sessionStart < 0) {
			return;
		}
		long length = SystemClock.elapsedRealtime() - sessionStart;
		sessionStart = -1;
		totalMillis += length;
		Analytics.event()
				.type("session")
				.identifier("appSession")
				.addMetadata("DurationMillis", String.valueOf(length))
				.track();
	}

	public synchronized boolean isRunning() {
		return sessionStart >= 0;
	}

	/**
	 * Length of all closed sessions, in milliseconds.
	 */
	public synchronized long getTotalMillis() {
		return totalMillis;
	}
}
