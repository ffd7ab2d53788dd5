package me.welretor.util;

import android.os.SystemClock;

/**
 * Makes work take at least a given time: started on construction, {@link #waitRemaining} blocks
 * the calling (background) thread until that time has passed.
 */
public class DelayTimer {

    private final long start;
    private final long delayMillis;

    public DelayTimer(long delayMillis) {
        this.start = SystemClock.elapsedRealtime();
        this.delayMillis = delayMillis;
    }

    public void waitRemaining() {
        long remaining = delayMillis - (SystemClock.elapsedRealtime() - start);
        if (remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
