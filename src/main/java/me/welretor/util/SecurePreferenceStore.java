package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * Private preferences that hold the password of the app's secret key, and the passphrase derived
 * from that key while the app runs. The passphrase lives in memory only.
 */
public final class SecurePreferenceStore {

    public static final String PREFS_NAME = "secure_store";

    private static volatile char[] passphrase;

    private SecurePreferenceStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPassphrase(char[] secret) {
        passphrase = secret.clone();
    }

    /**
     * Wipes and forgets the passphrase.
     */
    public static void clearPassphrase() {
        char[] old = passphrase;
        passphrase = null;
        if (old != null) {
            Arrays.fill(old, '\0');
        }
    }

    /**
     * The passphrase set by {@link #setPassphrase}, or null while none is set.
     */
    public static char[] getPassphrase() {
        char[] current = passphrase;
        return current == null ? null : current.clone();
    }
}
