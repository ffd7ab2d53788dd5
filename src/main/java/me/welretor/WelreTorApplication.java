package me.welretor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import me.welretor.api.callbacks.identity.SharedPrefCredentialsProvider;
import me.welretor.cache.manager.CacheManager;
import me.welretor.crypto.KeyStoreHelper;
import me.welretor.di.AppComponent;
import me.welretor.di.AppModule;
import me.welretor.di.DaggerAppComponent;
import me.welretor.model.Attendee;
import me.welretor.util.SecurePreferenceStore;
import me.welretor.util.SharedPrefsUtils;
import me.welretor.util.prefs.EncryptedPreferences;

/**
 * The application: holds the Dagger component, the cache manager, the signed-in user and whether
 * any activity of the app is in the foreground.
 */
public class WelreTorApplication extends Application {

    private static WelreTorApplication instance;

    private AppComponent appComponent;
    private CacheManager cacheManager;
    private Attendee currentUser;
    private int startedActivities;

    /** Session kept across resetAppState for restoreSession. */
    private String savedAccessToken;
    private String savedEventId;

    public static WelreTorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hosts that create no manifest providers (Robolectric) skip FirebaseInitProvider.
        FirebaseApp.initializeApp(this);
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public AppComponent getComponent() {
        return getAppComponent();
    }

    public synchronized CacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new CacheManager(this);
        }
        return cacheManager;
    }

    /**
     * True while at least one activity of the app is started.
     */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The signed-in user: the one last set, else the one stored in AppPreferences. Setting it stores it.
     */
    public static Attendee getCurrentUser(Context context) {
        WelreTorApplication app = (WelreTorApplication) context.getApplicationContext();
        if (app.currentUser == null) {
            app.currentUser = AppPreferences.getCurrentUser(context);
        }
        return app.currentUser;
    }

    public void setCurrentUser(Attendee user) {
        currentUser = user;
        AppPreferences.setCurrentUser(this, user);
    }

    /**
     * Wipes the app's data: the stored preferences, the credentials, the event selection, the
     * secret key's password and passphrase, the PIN key, and every database. The access token and the
     * selected event are kept in memory so restoreSession can put them back.
     */
    public void resetAppState() {
        savedAccessToken = new SharedPrefCredentialsProvider(this).get().getAccessToken();
        savedEventId = EventConfigManager.getInstance(this).getSelectedEventId();

        currentUser = null;
        synchronized (this) {
            cacheManager = null;
        }
        EncryptedPreferences.setInitialized(false);
        SecurePreferenceStore.clearPassphrase();

        SharedPrefsUtils.clearSharedPreferences(this, AppPreferences.getPreferencesName(this));
        SharedPrefsUtils.clearSharedPreferences(this, AppPreferences.STATE_PREFS_NAME);
        SharedPrefsUtils.clearSharedPreferences(this, SharedPrefCredentialsProvider.PREFS_NAME);
        SharedPrefsUtils.clearSharedPreferences(this, SecurePreferenceStore.PREFS_NAME);
        SharedPrefsUtils.clearSharedPreferences(this, EncryptedPreferences.CHECK_PREFS);
        SharedPrefsUtils.clearSharedPreferences(this, KeyStoreHelper.PREFS_NAME);
        EventConfigManager.getInstance(this).clear();

        for (String database : databaseList()) {
            deleteDatabase(database);
        }
    }

    /**
     * Puts back the access token and the selected event that the last resetAppState kept, so the
     * user stays signed in to the same event.
     */
    public void restoreSession() {
        if (savedAccessToken != null) {
            SharedPreferences credentials = getSharedPreferences(SharedPrefCredentialsProvider.PREFS_NAME, MODE_PRIVATE);
            credentials.edit().putString(SharedPrefCredentialsProvider.KEY_ACCESS_TOKEN, savedAccessToken).commit();
        }
        if (savedEventId != null) {
            EventConfigManager.getInstance(this).setSelectedEventId(savedEventId);
        }
        savedAccessToken = null;
        savedEventId = null;
    }
}
