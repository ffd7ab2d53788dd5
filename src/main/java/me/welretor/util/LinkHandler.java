/*
 * Decides whether a URL is one the app opens itself and, if so, launches it. Each branch is tested
 * in order and the first match wins, so a mailto or tel URL never reaches the YouTube or PDF
 * tests. Most branches go through launchIntent, which shows an error toast when nothing can handle
 * the intent. A false return means no branch matched and nothing was started, leaving the caller
 * to handle the URL.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import java.util.Locale;

import me.welretor.ahpannualinternational1.R;
import me.welretor.api.impl.links.WebIntents;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.ui.util.UrlUtils;
import me.welretor.util.auth.AuthTokenProvider;

public class LinkHandler {

    public static boolean handleLink(Context context, AuthTokenProvider authProvider, String url) {
        // Either marker matches anywhere in the URL, not only as a prefix. This branch and the
        // in-app http branch call startActivity directly, with no resolvability check.
        if (url.contains("tt://") || url.contains("dd://")) {
            Intent intent = WebIntents.createIntent(url, context, null);
            context.startActivity(intent);
        } else if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            launchIntent(context, UiUtils.createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
        } else if (url.startsWith("tel:")) {
            launchIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.toLowerCase(Locale.US).contains("youtube.com") || url.toLowerCase(Locale.US).contains("youtu.be")) {
            // Embedded video links are opened as short youtu.be links
            int idLocation = url.indexOf("embed/");
            Intent intent;
            if (idLocation > 0) {
                String videoId = url.substring(idLocation + 6, url.length());
                Uri uri = Uri.parse(String.format("https://youtu.be/%s", videoId));
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            launchIntent(context, intent);
        } else if (url.contains(".pdf")) {
            Intent intent = UrlFragmentActivity.createIntent(context, url);
            launchIntent(context, intent);
        } else if (url.startsWith("http") && (UrlUtils.isInAppLink(url) || UrlUtils.isAppHostedUrl(url))) {
            Intent intent = WebIntents.createIntent(url, context, null);
            context.startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    private static void launchIntent(Context context, Intent intent) {
        IntentLauncher.startIfResolvable(context, intent, R.string.Unable_to_open_URL);
    }
}
