package me.welretor.api.impl.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UrlFragmentActivity;

/**
 * Builds the in-app intent for a link. App links (dd:// or tt://, possibly behind a base prefix)
 * name a screen and an id: dd://item/{id} opens the item, dd://user/{id} or dd://profile/{id} the
 * profile, and any other app link opens the app. Web links open in the app's web view.
 */
public final class WebIntents {

    private WebIntents() {
    }

    public static Intent createIntent(String url, Context context, String title) {
        int appLinkStart = url.indexOf("dd://");
        if (appLinkStart < 0) {
            appLinkStart = url.indexOf("tt://");
        }

        if (appLinkStart < 0) {
            return UrlFragmentActivity.createIntent(context, url);
        }

        Uri appLink = Uri.parse(url.substring(appLinkStart));
        String screen = appLink.getHost();
        List<String> segments = appLink.getPathSegments();
        String id = segments.isEmpty() ? null : segments.get(0);
        if (id != null && "item".equals(screen)) {
            return ItemDetailsFragmentActivity.createIntent(id, context, title);
        }
        if (id != null && ("user".equals(screen) || "profile".equals(screen))) {
            return ProfileDisplayFragmentActivity.createIntent(id, context, title);
        }
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
