package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The configuration of the event the user selected: the selected event id and the app id the
 * app registers with (push). Kept in the private preferences file PREFS_NAME; the app id falls
 * back to the package name.
 */
public class EventConfigManager {

    public static final String PREFS_NAME = "event_config";
    public static final String KEY_SELECTED_EVENT_ID = "selected_event_id";
    public static final String KEY_APP_ID = "app_id";

    private static EventConfigManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private String appId;

    private EventConfigManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized EventConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventConfigManager(context);
        }
        return instance;
    }

    /**
     * Reads the stored configuration into memory.
     */
    public synchronized void load() {
        appId = prefs.getString(KEY_APP_ID, context.getPackageName());
    }

    /**
     * The id of the selected event, or null while the user has selected none.
     */
    public String getSelectedEventId() {
        return prefs.getString(KEY_SELECTED_EVENT_ID, null);
    }

    public synchronized String getAppId() {
        if (appId == null) {
            load();
        }
        return appId;
    }

    /**
     * Selects the event: the one the user picks, or the same again after the app state was reset.
     */
    public synchronized void setSelectedEventId(String eventId) {
        prefs.edit().putString(KEY_SELECTED_EVENT_ID, eventId).commit();
        load();
    }

    /**
     * Forgets the stored configuration (see WelreTorApplication.resetAppState).
     */
    synchronized void clear() {
        prefs.edit().clear().commit();
        appId = null;
    }
}
