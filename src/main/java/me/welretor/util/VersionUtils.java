/*
 * Detects an app upgrade from the version code recorded in preferences and migrates state on
 * startup. The LEGACY_VERSION code is special-cased: it migrates a legacy secret key and skips the
 * version-based reset.
 */
package me.welretor.util;

import android.annotation.SuppressLint;
import android.content.Context;

import me.welretor.AppConfig;
import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.ui.SecretKeyViewModel;

/**
 * Version-sensitive utilities.
 * Compares the recorded version code with the current one to detect an upgrade.
 */
public final class VersionUtils {
    private static int LEGACY_VERSION = 80210;

    public static boolean isUpgradeNeeded(Context context) {
        int recordedVersionCode = AppPreferences.getRecordedVersionCode(context);
        // Example: recorded 100 and current 105 give true. Zero, a negative value or
        // LEGACY_VERSION give false.
        if (recordedVersionCode <= 0 || recordedVersionCode == LEGACY_VERSION) {
            return false;
        } else {
            return recordedVersionCode < AppConfig.VERSION_CODE;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void migrateIfNeeded(Context context) {
        final int recordedVersionCode = AppPreferences.getRecordedVersionCode(context);
        // A code that was never recorded means there is nothing to migrate.
        if (recordedVersionCode <= 0) {
            return;
        }

        // The legacy key migration runs before shouldMigrate, so its secret-key check sees the
        // migrated key.
        if (recordedVersionCode == LEGACY_VERSION) {
            SecretKeyViewModel.migrateLegacyKey(context);
        }

        if (shouldMigrate(context, recordedVersionCode)) {
            // Read before resetAppState, so the decision to restore the session reflects the state
            // before the reset.
            boolean usedBefore = AppPreferences.wasUsedBefore(context);
            WelreTorApplication.getInstance().resetAppState();
            if (usedBefore) {
                WelreTorApplication.getInstance().restoreSession();
            }
        }
    }

    private static boolean shouldMigrate(Context context, int recordedVersionCode) {
        if (recordedVersionCode < AppConfig.VERSION_CODE &&
                recordedVersionCode != LEGACY_VERSION) {
            return true;
        }

        // Even without a version change, a required but missing secret key forces the reset path.
        if (AppConfig.REQUIRES_SECRET_KEY &&
                AppPreferences.getSecretKey(context) == null) {
            return true;
        }

        return false;
    }
}
