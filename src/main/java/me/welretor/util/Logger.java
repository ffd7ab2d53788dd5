package me.welretor.util;

/**
 * Error logging that hands on to {@link AppLog}.
 */
public final class Logger {

    private Logger() {
    }

    public static void logError(String msg) {
        AppLog.e(msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        AppLog.e(tag, msg, t);
    }
}
