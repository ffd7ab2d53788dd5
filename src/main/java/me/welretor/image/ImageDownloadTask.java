package me.welretor.image;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.welretor.ahpannualinternational1.R;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;
import me.welretor.util.LoadingDialog;

/**
 * Copies a picked image, which its provider may first have to fetch from the network, to a local
 * file in the cache directory while a loading dialog with the given message shows. The listener
 * gets the file's uri; a failed copy shows an error instead.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Uri> {

    private static final String TAG = ClassTags.getTag(ImageDownloadTask.class);

    private final Context context;
    private final String message;
    private ImageDownloadListener listener;
    private LoadingDialog dialog;

    public ImageDownloadTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void setListener(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = LoadingDialog.show(context, null, message, true);
    }

    @Override
    protected Uri doInBackground(String... imageUris) {
        File file = new File(context.getCacheDir(), "picked_image_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(imageUris[0]))) {
            FileUtils.copyInputStreamToFile(in, file);
            return Uri.fromFile(file);
        } catch (IOException | SecurityException e) {
            AppLog.e(TAG, "Downloading " + imageUris[0] + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri photoUri) {
        dialog.dismiss();
        if (photoUri == null) {
            Toast.makeText(context, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.imageDownloaded(photoUri);
        }
    }
}
