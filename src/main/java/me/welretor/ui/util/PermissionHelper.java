package me.welretor.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionHelper {

    public interface PermissionCallback {
        /**
         * Called at once when every permission asked for is already granted.
         */
        void onPermissionResult(int requestCode);
    }

    private PermissionHelper() {
    }

    /**
     * Asks for the permissions (keys; values are their display names) not yet granted. If all are
     * granted the callback is told at once. Otherwise they are requested through the fragment when
     * one is given, so its onRequestPermissionsResult gets the result, or else through the
     * activity; when the system advises a rationale, the message and the missing permissions'
     * names are shown first and the request follows on OK.
     */
    public static void requestPermissions(Map<String, String> permissions, final Fragment fragment, final int requestCode,
                                          PermissionCallback callback, final Activity activity, String rationaleMessage) {
        List<String> missing = new ArrayList<>();
        Set<String> missingNames = new LinkedHashSet<>();
        boolean showRationale = false;
        for (Map.Entry<String, String> permission : permissions.entrySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission.getKey()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.getKey());
                missingNames.add(permission.getValue());
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getKey());
            }
        }

        if (missing.isEmpty()) {
            callback.onPermissionResult(requestCode);
            return;
        }

        final String[] toRequest = missing.toArray(new String[0]);
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage + "\n\n" + TextUtils.join(", ", missingNames))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request(toRequest, fragment, requestCode, activity))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            request(toRequest, fragment, requestCode, activity);
        }
    }

    private static void request(String[] permissions, Fragment fragment, int requestCode, Activity activity) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
