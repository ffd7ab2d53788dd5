package me.welretor.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import me.welretor.util.security.KeyStoreHelper;

public class SharedPrefsUtils {

    /**
     * Clears all data in the given {@link android.content.SharedPreferences}
     *
     * @param prefsName - name that was used to create the SharedPreferences object
     */
    public static void clearSharedPreferences(Context context, String prefsName) {
        // Returns without touching storage when prefsName is empty.
        if (StringUtils.isEmpty(prefsName)) {
            Logger.logError("deleteSharedPreference: Preference name is empty");
            return;
        }

        // The name must match the one used when the preferences were written. apply() commits
        // asynchronously.
        KeyStoreHelper.getSharedPreferences(context, prefsName).edit().clear().apply();
    }

}
