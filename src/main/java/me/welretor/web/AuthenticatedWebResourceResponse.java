package me.welretor.web;

import android.webkit.WebResourceResponse;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The response to a GET of the url sent with the given headers (among them the auth header),
 * loaded over OkHttp. It must be created off the main thread, as WebViewClient.shouldInterceptRequest
 * is. The body is streamed to the WebView, which closes it. A failed request gives an empty 502.
 */
public class AuthenticatedWebResourceResponse extends WebResourceResponse {

    private static final String TAG = ClassTags.getTag(AuthenticatedWebResourceResponse.class);

    private static final OkHttpClient client = new OkHttpClient();

    public AuthenticatedWebResourceResponse(String url, Map<String, String> headers) {
        super(null, null, null);
        Request request = new Request.Builder().url(url).headers(Headers.of(headers)).build();
        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                setMimeType(contentType.type() + "/" + contentType.subtype());
                Charset charset = contentType.charset();
                if (charset != null) {
                    setEncoding(charset.name());
                }
            }
            // HTTP/2 responses carry no reason phrase, which WebResourceResponse does not accept.
            setStatusCodeAndReasonPhrase(response.code(), StringUtils.defaultIfEmpty(response.message(), String.valueOf(response.code())));
            Map<String, String> responseHeaders = new HashMap<>();
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            setResponseHeaders(responseHeaders);
            setData(body.byteStream());
        } catch (IOException e) {
            AppLog.e(TAG, "Loading " + url + " failed", e);
            setStatusCodeAndReasonPhrase(502, "Bad Gateway");
            setData(new ByteArrayInputStream(new byte[0]));
        }
    }
}
