/*
 * Handles a WebView's request to show video fullscreen. It finds the VideoView inside the supplied
 * view, reads the video URI from it, and launches VideoViewActivity from the activity given at
 * construction. The media completion and error callbacks do nothing.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.VideoView;

import java.lang.reflect.Field;

import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;

/**
 * Opens the video of a fullscreen web video view in {@link VideoViewActivity}.
 */
public class VideoFullscreenChromeClient
        extends WebChromeClient
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = ClassTags.getTag(VideoFullscreenChromeClient.class);

    private Activity activity;

    public VideoFullscreenChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Only a ViewGroup whose focused child is a VideoView is handled; any other custom view
        // gets just the superclass behavior.
        if (view instanceof ViewGroup) {
            ViewGroup fullscreenHolder = (ViewGroup) view;
            View focusedChild = fullscreenHolder.getFocusedChild();
            if (focusedChild instanceof VideoView) {
                VideoView videoView = (VideoView) focusedChild;

                try {
                    // The video URI is only reachable through the private field
                    Field field = VideoView.class.getDeclaredField("mUri");
                    field.setAccessible(true);
                    Uri fullPath = (Uri) field.get(videoView);
                    // A VideoView with no URI set yields null, and nothing is launched.
                    if (fullPath != null) {
                        Intent videoIntent = VideoViewActivity.createIntent(activity, fullPath);

                        activity.startActivity(videoIntent);
                    }
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    // Lookup failures are logged, and no activity is started.
                    AppLog.error(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Returning false reports the media error as not handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
