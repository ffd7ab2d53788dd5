package me.welretor.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs an action on the main thread no sooner than a given time after construction.
 */
public class MinimumDelay {

    private final long start;
    private final long delayMillis;

    public MinimumDelay(long delayMillis) {
        this.start = SystemClock.uptimeMillis();
        this.delayMillis = delayMillis;
    }

    public void runAfter(Runnable action) {
        new Handler(Looper.getMainLooper()).postAtTime(action, start + delayMillis);
    }
}
