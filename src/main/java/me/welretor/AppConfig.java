package me.welretor;

import android.content.Context;

import androidx.preference.PreferenceManager;

import me.welretor.ahpannualinternational1.R;

/**
 * Build-time facts of the app and the settings that point it at its API.
 */
public final class AppConfig {

    /** Version code of this build; must equal the manifest's android:versionCode. */
    public static final int VERSION_CODE = 80300;

    /** The app keeps its data encrypted, so a stored secret key is required. */
    public static final boolean REQUIRES_SECRET_KEY = true;

    private static final String API_BASE_URL_KEY = "api_base_url";

    private AppConfig() {
    }

    /**
     * Base url of the API: the default shared preference "api_base_url", falling back to
     * R.string.api_base_url.
     */
    public static String getApiBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(API_BASE_URL_KEY, context.getString(R.string.api_base_url));
    }
}
