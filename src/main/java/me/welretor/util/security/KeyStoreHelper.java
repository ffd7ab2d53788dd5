package me.welretor.util.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's private preference files by name.
 */
public final class KeyStoreHelper {

    private KeyStoreHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
