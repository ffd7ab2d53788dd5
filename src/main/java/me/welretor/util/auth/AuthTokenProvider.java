package me.welretor.util.auth;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.net.URL;

import me.welretor.AppConfig;
import me.welretor.api.callbacks.identity.SharedPrefCredentialsProvider;

/**
 * Gives the Authorization header for the app's API and tells which urls need it: those whose host
 * is the host of {@link AppConfig#getApiBaseUrl}.
 */
public class AuthTokenProvider {

    private final Context context;

    public AuthTokenProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Header name and value carrying the stored access token; the value is empty while no token
     * is stored.
     */
    public Pair<String, String> getAuthHeader() {
        String token = new SharedPrefCredentialsProvider(context).get().getAccessToken();
        return new Pair<>("Authorization", token == null ? "" : "Bearer " + token);
    }

    public boolean requiresAuth(Uri uri) {
        String apiHost = Uri.parse(AppConfig.getApiBaseUrl(context)).getHost();
        return uri != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase(apiHost);
    }

    public boolean needsAuthHeader(URL url) {
        return requiresAuth(Uri.parse(url.toString()));
    }

    public boolean isAuthenticatedLink(String link) {
        return requiresAuth(Uri.parse(link));
    }

    public boolean shouldAuthorize(Uri uri) {
        return requiresAuth(uri);
    }
}
