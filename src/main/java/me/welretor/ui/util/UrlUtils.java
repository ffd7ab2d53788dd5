package me.welretor.ui.util;

import android.net.Uri;

import me.welretor.AppConfig;
import me.welretor.WelreTorApplication;

public final class UrlUtils {

    /**
     * Fragment that marks a web link to be opened inside the app (as "#plugin" marks plugin bundles).
     */
    private static final String IN_APP_FRAGMENT = "inapp";

    private UrlUtils() {
    }

    public static boolean isInAppLink(String url) {
        return IN_APP_FRAGMENT.equals(Uri.parse(url).getFragment());
    }

    /**
     * True when the url is served by the app's own host, the host of the API base url.
     */
    public static boolean isAppHostedUrl(String url) {
        String host = Uri.parse(url).getHost();
        String appHost = Uri.parse(AppConfig.getApiBaseUrl(WelreTorApplication.getInstance())).getHost();
        return host != null && host.equalsIgnoreCase(appHost);
    }
}
