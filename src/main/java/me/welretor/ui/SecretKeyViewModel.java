package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import me.welretor.EventConfigManager;
import me.welretor.db.DatabaseManager;
import me.welretor.db.dao.DaoManager;
import me.welretor.keystore.KeyStoreHelper;
import me.welretor.util.DelayTimer;
import me.welretor.util.SecurePreferenceStore;
import me.welretor.util.prefs.EncryptedPreferences;

/**
 * Exposes whether the secret key is ready and the encrypted preferences and databases are
 * initialized. The work starts as soon as the view model is constructed.
 */
public class SecretKeyViewModel extends AndroidViewModel {

    private LiveData<Boolean> keyReady;

    public SecretKeyViewModel(Application application) {
        super(application);
        keyReady = new KeyGenerationLiveData(application);
    }

    LiveData<Boolean> getKeyReady() {
        return keyReady;
    }

    /**
     * Moves a legacy key, stored under a preference key ending in "_ddsk", to the current
     * preference key unless that key is already present.
     */
    public static void migrateLegacyKey(Context context) {
        SharedPreferences prefs = SecurePreferenceStore.getPreferences(context);

        if (prefs.contains("me.dd.wowoiw3lkvklsdfal_ddsk")) {
            // If we already migrated, do not need to do anything further
            return;
        }

        // If we didn't already migrate, do the migration if we can find any old key
        for (String key : prefs.getAll().keySet()) {
            if (key.endsWith("_ddsk")) {
                String alias = prefs.getString(key, "");
                prefs
                        .edit()
                        .putString("me.dd.wowoiw3lkvklsdfal_ddsk", alias)
                        .remove(key)
                        .apply();
                // Only the first matching key is migrated
                break;
            }
        }
    }

    /**
     * Generate a secret key
     */
    private static class KeyGenerationLiveData extends LiveData<Boolean> {

        private Context context;

        /**
         * Starts the background work right away, so one result is delivered per instance.
         */
        KeyGenerationLiveData(Context context) {
            this.context = context;
            generateKey();
        }

        @SuppressLint("StaticFieldLeak")
        private void generateKey() {
            new AsyncTask<Void, Void, Boolean>() {
                /**
                 * Creates or loads the key in the background
                 */
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The timer is started before the work and waited on after it, whether or not
                    // the work succeeded.
                    DelayTimer timer = new DelayTimer(300L);
                    char[] secretKey = createOrLoadKey();
                    boolean success = false;
                    if (secretKey != null) {
                        // If the stores then fail to initialize, the passphrase is cleared again,
                        // so it stays set only on full success.
                        SecurePreferenceStore.setPassphrase(secretKey);
                        if (initializeKeyStore()) {
                            success = true;
                        } else {
                            SecurePreferenceStore.clearPassphrase();
                        }
                    }
                    timer.waitRemaining();
                    return success;
                }

                /**
                 * Initialize rest of keystore and settings
                 * @return true if the preferences and databases were initialized
                 */
                private boolean initializeKeyStore() {
                    if (EncryptedPreferences.initialize(context)) {
                        EncryptedPreferences.setInitialized(true);
                        EventConfigManager.getInstance(context).load();
                        // With &&, DatabaseManager is not initialized when DaoManager fails.
                        return DaoManager.initialize(context) && DatabaseManager.initialize(context);
                    }
                    return false;
                }

                /**
                 * Create the secret key or load it from shared prefs
                 */
                private char[] createOrLoadKey() {
                    char[] secretKey = null;
                    try {
                        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(context);
                        // The key is reused only when both the keystore alias and its stored
                        // password exist. Any other combination creates a new key and stores its
                        // password.
                        boolean hasAlias = keyStoreHelper.containsAlias("ddapp");
                        boolean hasKey = hasStoredKey();
                        String keystorePwd;
                        if (hasAlias && hasKey) {
                            keystorePwd = getStoredKey();
                        } else {
                            if (hasAlias) {
                                // We have an alias stored but no password, so the existing key
                                // is deleted and a new one is created
                                keyStoreHelper.deleteKey("ddapp");
                            }
                            keystorePwd = keyStoreHelper.createKey("ddapp");
                            // storeKey commits synchronously, so the password is written before
                            // the key is read back below.
                            storeKey(keystorePwd);
                        }
                        byte[] encodedKey = keyStoreHelper.getSecretKey("ddapp", keystorePwd).getEncoded();
                        // The encoded key bytes are turned into Base64 text without line breaks,
                        // and those characters become the passphrase.
                        String keyAsString = Base64.encodeToString(encodedKey, Base64.NO_WRAP);
                        secretKey = keyAsString.toCharArray();
                    } catch (Exception e) {
                        secretKey = null;
                    }
                    return secretKey;
                }

                private boolean hasStoredKey() {
                    // A missing entry reads as the default returned by getStoredKey and counts as
                    // no stored key.
                    return !getStoredKey().isEmpty();
                }

                @SuppressLint("ApplySharedPref")
                private void storeKey(String key) {
                    SecurePreferenceStore.getPreferences(context)
                            .edit()
                            .putString("me.dd.wowoiw3lkvklsdfal_ddsk", key)
                            .commit();
                }

                private String getStoredKey() {
                    return SecurePreferenceStore.getPreferences(context)
                            .getString("me.dd.wowoiw3lkvklsdfal_ddsk", "");
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    KeyGenerationLiveData.this.setValue(success);
                }
            }.execute();
        }
    }
}
