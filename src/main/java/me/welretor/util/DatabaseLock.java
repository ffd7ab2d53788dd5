package me.welretor.util;

/**
 * Records whether the old session-notes database is being read.
 */
public final class DatabaseLock {

    private static volatile boolean locked;

    private DatabaseLock() {
    }

    public static void set(boolean value) {
        locked = value;
    }
}
