package me.welretor.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import me.welretor.WelreTorApplication;

/**
 * Helpers for files, intents and app facts used around images and links.
 */
public final class ImageUtils {

    /** Below this much free internal storage the app does not start. */
    public static final long LOW_DISK_SPACE_BYTES = 20L * 1024 * 1024;

    private ImageUtils() {
    }

    /**
     * A content uri for the file, served by the app's FileProvider ("applicationId.fileprovider").
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createViewIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static boolean isLowDiskSpace(Context context) {
        return context.getFilesDir().getUsableSpace() < LOW_DISK_SPACE_BYTES;
    }

    public static boolean isAppInBackground() {
        return !WelreTorApplication.getInstance().isInForeground();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Upper-case first letters of the first and last words of the name ("Ada King" gives "AK").
     */
    public static String initials(String fullName) {
        if (fullName == null) {
            return "";
        }
        String[] words = fullName.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        if (!words[0].isEmpty()) {
            initials.appendCodePoint(Character.toUpperCase(words[0].codePointAt(0)));
        }
        if (words.length > 1) {
            initials.appendCodePoint(Character.toUpperCase(words[words.length - 1].codePointAt(0)));
        }
        return initials.toString();
    }
}
