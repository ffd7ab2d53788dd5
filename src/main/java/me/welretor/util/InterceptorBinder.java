/*
 * Injects an AuthTokenProvider into a Picasso AuthInterceptor by writing its package-visible field
 * directly.
 */
package me.welretor.util;

import me.welretor.util.auth.AuthTokenProvider;

public final class InterceptorBinder {

    public static void setAuthProvider(PicassoProvider.AuthInterceptor interceptor, AuthTokenProvider authProvider) {
        interceptor.authProvider = authProvider;
    }
}
