package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import me.welretor.model.Attendee;
import me.welretor.model.UserPrivacySettings;
import me.welretor.util.SecurePreferenceStore;
import me.welretor.util.prefs.EncryptedPreferences;

/**
 * The app's stored settings. User data lives in the encrypted preferences file named by
 * {@link #getPreferencesName}; the recorded version code, needed before the encryption is set up,
 * lives in the plain private file STATE_PREFS_NAME.
 */
public final class AppPreferences {

    public static final String STATE_PREFS_NAME = "app_state";

    public static final String KEY_RECORDED_VERSION_CODE = "recorded_version_code";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_CURRENT_USER = "current_user";
    public static final String KEY_PUSH_TOKEN = "push_token";
    public static final String KEY_BEACON_NOTIFICATIONS = "beaconNotifications";
    public static final String KEY_AGENDA_NOTIFICATIONS = "agendaNotifications";
    public static final String KEY_DOWNLOAD_ALLOWED = "offlineDownloadsAllowed";
    public static final String KEY_RECEIVE_FROM_FOLLOWERS = "privacy_receive_from_followers";
    public static final String KEY_PUSH_TO_FOLLOWERS = "privacy_push_to_followers";
    public static final String KEY_SESSION_LAST_ACTIVE = "session_last_active";
    public static final String KEY_SESSION_TIMEOUT_PIN_KEY = "session_timeout_pin_key";
    public static final String KEY_ENCRYPTED_SESSION_TIMEOUT_PIN = "encrypted_session_timeout_pin";
    public static final String KEY_SURVEY_COMPLETED_PREFIX = "survey_completed_";

    /** Preference of SecurePreferenceStore holding the password of the app's secret key. */
    private static final String SECRET_KEY_PREF = "me.dd.wowoiw3lkvklsdfal_ddsk";

    private AppPreferences() {
    }

    public static String getPreferencesName(Context context) {
        return context.getPackageName() + "_app_preferences";
    }

    private static SharedPreferences prefs(Context context) {
        return EncryptedPreferences.getSharedPreferences(context, getPreferencesName(context));
    }

    private static SharedPreferences statePrefs(Context context) {
        return context.getSharedPreferences(STATE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The version code recorded when the app last started, 0 when none was recorded.
     */
    public static int getRecordedVersionCode(Context context) {
        return statePrefs(context).getInt(KEY_RECORDED_VERSION_CODE, 0);
    }

    public static void setRecordedVersionCode(Context context, int versionCode) {
        statePrefs(context).edit().putInt(KEY_RECORDED_VERSION_CODE, versionCode).apply();
    }

    /**
     * True when the user had selected an event, so the app was in use.
     */
    public static boolean wasUsedBefore(Context context) {
        return EventConfigManager.getInstance(context).getSelectedEventId() != null;
    }

    /**
     * The stored password of the app's secret key, or null when none is stored.
     */
    public static String getSecretKey(Context context) {
        String key = SecurePreferenceStore.getPreferences(context).getString(SECRET_KEY_PREF, "");
        return key.isEmpty() ? null : key;
    }

    public static void markSessionActive(Context context) {
        prefs(context).edit().putLong(KEY_SESSION_LAST_ACTIVE, System.currentTimeMillis()).apply();
    }

    public static String getSessionTimeoutPinKey(Context context) {
        return prefs(context).getString(KEY_SESSION_TIMEOUT_PIN_KEY, null);
    }

    public static String getEncryptedSessionTimeoutPin(Context context) {
        return prefs(context).getString(KEY_ENCRYPTED_SESSION_TIMEOUT_PIN, null);
    }

    public static boolean isBeaconNotificationsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BEACON_NOTIFICATIONS, false);
    }

    public static void setBeaconNotificationsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BEACON_NOTIFICATIONS, enabled).apply();
    }

    public static boolean isAgendaNotificationsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AGENDA_NOTIFICATIONS, true);
    }

    public static void setAgendaNotificationsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AGENDA_NOTIFICATIONS, enabled).apply();
    }

    public static boolean isDownloadAllowed(Context context) {
        return prefs(context).getBoolean(KEY_DOWNLOAD_ALLOWED, true);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static boolean isLoggedIn(Context context) {
        return getUserId(context) != null;
    }

    /**
     * Social features (messaging) need a signed-in user.
     */
    public static boolean isSocialAvailable(Context context) {
        return isLoggedIn(context);
    }

    /**
     * The signed-in user, stored as JSON, or null when none is stored.
     */
    public static Attendee getCurrentUser(Context context) {
        String json = prefs(context).getString(KEY_CURRENT_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return new Attendee(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentUser(Context context, Attendee user) {
        prefs(context).edit().putString(KEY_CURRENT_USER, user == null ? null : user.toJson().toString()).apply();
    }

    /**
     * The stored push token, "" when none is stored.
     */
    public static String getPushToken(Context context) {
        return prefs(context).getString(KEY_PUSH_TOKEN, "");
    }

    public static void setPushToken(Context context, String token) {
        prefs(context).edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    /**
     * The stored follower privacy settings, or null when none were stored.
     */
    public static UserPrivacySettings getPrivacySettings(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_RECEIVE_FROM_FOLLOWERS) || !prefs.contains(KEY_PUSH_TO_FOLLOWERS)) {
            return null;
        }
        UserPrivacySettings settings = new UserPrivacySettings();
        settings.setReceiveFromFollowers(prefs.getBoolean(KEY_RECEIVE_FROM_FOLLOWERS, false));
        settings.setPushToFollowers(prefs.getBoolean(KEY_PUSH_TO_FOLLOWERS, false));
        return settings;
    }

    public static void savePrivacySettings(Context context, UserPrivacySettings settings) {
        prefs(context).edit()
                .putBoolean(KEY_RECEIVE_FROM_FOLLOWERS, settings.isReceiveFromFollowers())
                .putBoolean(KEY_PUSH_TO_FOLLOWERS, settings.isPushToFollowers())
                .apply();
    }

    /**
     * Marks the survey as completed for the item (an empty item id for the survey as a whole).
     */
    public static void markSurveyCompleted(String surveyId, String itemId) {
        Context context = WelreTorApplication.getInstance();
        prefs(context).edit()
                .putBoolean(KEY_SURVEY_COMPLETED_PREFIX + surveyId + "_" + (itemId == null ? "" : itemId), true)
                .apply();
    }
}
