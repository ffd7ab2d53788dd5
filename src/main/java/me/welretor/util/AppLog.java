/*
 * Every method passes the message through String.valueOf before it reaches android.util.Log, so a
 * null message is logged as the text "null" instead of failing. The methods without a tag write
 * under DEFAULT_TAG. debug, info, error, logError and logException only forward to the short-named
 * methods with the same arguments.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's log, written to the platform log.
 */
public final class AppLog {

    public static final String DEFAULT_TAG = "WelreTor";
    /**
     * Has the same value as DEFAULT_TAG.
     */
    public static final String TAG = DEFAULT_TAG;

    private AppLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * The throwable is passed to Log, which adds its stack trace to the entry.
     */
    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(DEFAULT_TAG, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * The long-named methods below are aliases; each one forwards unchanged to its short
     * counterpart.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logError(String msg) {
        e(msg);
    }

    public static void logException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
