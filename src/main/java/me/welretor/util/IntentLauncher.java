package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import me.welretor.ahpannualinternational1.R;
import me.welretor.api.impl.links.WebIntents;
import me.welretor.cache.offlinefile.OfflineFileUtils;
import me.welretor.image.ImageUtils;
import me.welretor.ui.phone.DownloadThenShowActivity;
import me.welretor.util.auth.AuthTokenProvider;

public final class IntentLauncher {

    /**
     * A local copy is opened through OfflineFileUtils. Otherwise, when the link is not empty, authenticated
     * links go through DownloadThenShowActivity and others through WebIntents. With neither, a
     * bare ACTION_VIEW intent reaches the resolvability check.
     */
    public static void openLink(Context context, AuthTokenProvider authProvider, String link, long downloadId, boolean localVersionExists) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (localVersionExists)
            OfflineFileUtils.openDownloadedFile(context, downloadId, intent);
        else if (!StringUtils.isEmpty(link)) {
            if (authProvider.isAuthenticatedLink(link))
                intent = DownloadThenShowActivity.createIntent(context, link);
            else
                intent = WebIntents.createIntent(link, context, null);
        }

        startIfResolvable(context, intent, R.string.action_cannot_be_handled);
    }

    /**
     * Checking first turns a missing handler into a long toast instead of an
     * ActivityNotFoundException.
     */
    public static void startIfResolvable(Context context, Intent intent, int errorMessageRes) {
        boolean resolvable = ImageUtils.canHandleIntent(context, intent);
        if (resolvable) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, errorMessageRes, Toast.LENGTH_LONG).show();
        }
    }
}
