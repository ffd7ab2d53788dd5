package me.welretor.image;

import android.net.Uri;

public interface ImageDownloadListener {

    /**
     * Called on the main thread with the uri of the local copy.
     */
    void imageDownloaded(Uri photoUri);
}
