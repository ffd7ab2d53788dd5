/*
 * Fetches the url from the intent on OkHttp's background thread, saves the body as a file in the
 * cache and hands that file to another app through a view intent. The activity finishes in every
 * outcome. onCreate starts the single Call, and its callback goes back to the main thread with
 * runOnUiThread to reach show or onDownloadFailed, which both finish the activity. The call field
 * is shared with onDestroy, which cancels a download still running when the screen goes away.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import me.welretor.ahpannualinternational1.R;
import me.welretor.image.ImageUtils;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;
import me.welretor.util.IntentLauncher;
import me.welretor.util.PicassoProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the url (with the auth header when the url needs it) into the cache directory, then
 * opens the file with a view intent through the file provider and finishes.
 */
public class DownloadThenShowActivity extends AppCompatActivity {

    private static final String TAG = ClassTags.getTag(DownloadThenShowActivity.class);

    /**
     * Key of the url extra, written by createIntent and read once in onCreate.
     */
    private static final String EXTRA_URL = "url";

    /**
     * Set in onCreate and canceled in onDestroy. The callbacks use the Call they are passed, not
     * this field.
     */
    private Call call;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, DownloadThenShowActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_then_show);

        final String url = getIntent().getStringExtra(EXTRA_URL);
        // The Picasso auth interceptor adds the auth header only to urls that need it.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new PicassoProvider.AuthInterceptor()).build();
        // Request.Builder.url throws an IllegalArgumentException for a string that is not an http
        // or https url, so the extra must hold such a url.
        call = client.newCall(new Request.Builder().url(url).build());
        // enqueue calls back on an OkHttp worker thread, so every UI step below is posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.e(TAG, "Downloading " + url + " failed", e);
                // A cancel from onDestroy also ends in onFailure. This check keeps it from showing
                // a toast and finishing an activity that is already being destroyed.
                if (!call.isCanceled()) {
                    runOnUiThread(() -> onDownloadFailed());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including the early return for
                // an error status.
                try (ResponseBody body = response.body()) {
                    // Only 2xx codes count as success. A 404, for example, is logged with its code
                    // and ends in the failure toast.
                    if (!response.isSuccessful()) {
                        AppLog.e(TAG, "Downloading " + url + " failed with " + response.code());
                        runOnUiThread(() -> onDownloadFailed());
                        return;
                    }
                    String name = Uri.parse(url).getLastPathSegment();
                    File file = new File(new File(getCacheDir(), "downloads"), name == null ? "download" : new File(name).getName());
                    // commons-io creates the downloads directory when it is missing and overwrites
                    // an earlier file of the same name.
                    FileUtils.copyInputStreamToFile(body.byteStream(), file);
                    MediaType contentType = body.contentType();
                    // Parameters are dropped, so "text/plain; charset=utf-8" becomes "text/plain".
                    // With no content type, show guesses the type from the file name.
                    String mimeType = contentType == null ? null : contentType.type() + "/" + contentType.subtype();
                    runOnUiThread(() -> show(file, mimeType));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        call.cancel();
        super.onDestroy();
    }

    private void show(File file, String mimeType) {
        if (mimeType == null) {
            // The type is guessed from the extension, e.g. report.pdf gives application/pdf. An
            // unknown extension leaves the type null.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageUtils.getUriForFile(this, file), mimeType);
        // Lets the app that handles the intent read the content uri of a file in this app's cache.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentLauncher.startIfResolvable(this, intent, R.string.action_cannot_be_handled);
        // The activity finishes whether or not an app was found for the file.
        finish();
    }

    private void onDownloadFailed() {
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
        finish();
    }
}
