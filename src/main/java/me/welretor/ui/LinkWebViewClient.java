/*
 * Keeps a WebView from navigating by itself. Each followed link goes to the app's link handler or,
 * if that declines it, to an external view intent, and is then reported to an optional click
 * listener. Requests that the injected token provider marks for authorization get a response built
 * with its auth header added. Page completion is forwarded to an optional listener.
 */
package me.welretor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.image.ImageUtils;
import me.welretor.util.LinkHandler;
import me.welretor.util.auth.AuthTokenProvider;
import me.welretor.web.AuthenticatedWebResourceResponse;

public class LinkWebViewClient extends WebViewClient {

    private Context context;

    protected ItemDetailsWebView.OnPageFinishedListener pageFinishedListener;
    protected ItemDetailsWebView.OnURLClickedListener linkClickListener;

    @Inject
    AuthTokenProvider authHeaderProvider;

    public LinkWebViewClient(Context context) {
        this.context = context;
        // Field injection fills authHeaderProvider here; shouldInterceptRequest dereferences it on
        // every request.
        WelreTorApplication.getInstance().getAppComponent().inject(this);
    }

    public void setPageFinishedListener(ItemDetailsWebView.OnPageFinishedListener listener) {
        pageFinishedListener = listener;
    }

    public void setLinkClickListener(ItemDetailsWebView.OnURLClickedListener listener) {
        linkClickListener = listener;
    }

    private void handleUrl(WebView view, String url) {
        url = url.replaceFirst("dd-app://dummy-base.example/", "");
        // When LinkHandler returns false the URL goes to an external view intent; the click
        // listener is notified in both cases.
        if (!LinkHandler.handleLink(context, authHeaderProvider, url)) {
            if (context != null) {
                Intent launchIntent = ImageUtils.createViewIntent(context, url);
                context.startActivity(launchIntent);
            }
        }

        if (linkClickListener != null) {
            linkClickListener.onURLClicked(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true from both overloads means the WebView itself never loads the clicked
        // link.
        handleUrl(view, url);
        return true;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        handleUrl(view, request.getUrl().toString());
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Requests that need authorization are loaded with the auth header added
        if(authHeaderProvider.shouldAuthorize(request.getUrl())) {
            // The header name and value pair are added to the request's own header map, and that
            // map is handed to the authenticated response.
            Pair<String, String> basicAuth = authHeaderProvider.getAuthHeader();
            request.getRequestHeaders().put(basicAuth.first, basicAuth.second);
            return new AuthenticatedWebResourceResponse(request.getUrl().toString(), request.getRequestHeaders());
        }

        // Requests that need no authorization are loaded by the WebView as usual.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (pageFinishedListener != null) {
            pageFinishedListener.onPageFinished(url);
        }
    }
}
