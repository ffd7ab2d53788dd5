/*
 * Holds one process-wide Picasso instance whose OkHttp client runs every image request through
 * AuthInterceptor. That interceptor adds the AuthTokenProvider's header only to URLs the provider
 * says need it. get creates the instance lazily, while initPicasso replaces it unconditionally.
 */
package me.welretor.util;

import android.content.Context;
import android.util.Pair;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.util.auth.AuthTokenProvider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoProvider {

    /**
     * Stays null until initPicasso runs.
     */
    private static Picasso picasso;

    public static void initPicasso(Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build();
        picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(client)).build();
    }

    /**
     * Return the global {@link Picasso} instance, creating it on first use.
     */
    public static Picasso get(Context context) {
        // The first call builds the instance with the given context, and later calls return it
        // whatever context they pass.
        if (picasso == null) {
            initPicasso(context);
        }
        return picasso;
    }

    public static class AuthInterceptor implements Interceptor {

        @Inject
        AuthTokenProvider authProvider;

        public AuthInterceptor() {
            // Fills authProvider from the application's component, so the application instance
            // must exist before an interceptor is constructed.
            WelreTorApplication.getInstance().getAppComponent().inject(this);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request orig = chain.request();

            // URLs the provider does not flag pass through unchanged.
            if (!authProvider.needsAuthHeader(orig.url().url())) {
                //Ignore requests that don't need the token
                return chain.proceed(orig);
            }

            Pair<String, String> authHeader = authProvider.getAuthHeader();
            // addHeader appends to any header of the same name already on the request rather than
            // replacing it.
            Request request = chain.request().newBuilder()
                    .addHeader(authHeader.first, authHeader.second)
                    .build();
            return chain.proceed(request);
        }
    }
}
