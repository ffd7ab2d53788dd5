/*
 * Plays one video in a VideoView with a MediaController. The video uri comes from the extra that
 * createIntent stores. The activity registers itself as the completion listener, so it closes when
 * playback ends.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import me.welretor.ahpannualinternational1.R;

/**
 * Plays the video at the given uri full screen with media controls and finishes when it ends.
 */
public class VideoViewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    private static final String EXTRA_VIDEO_URI = "video_uri";

    /**
     * Start the screen through this method. onCreate reads the uri back from the same
     * EXTRA_VIDEO_URI key, so both must keep using that constant.
     */
    public static Intent createIntent(Context context, Uri videoUri) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra(EXTRA_VIDEO_URI, videoUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video view places the playback controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        // Playback begins as soon as the view is set up, with no wait for user input; the uri is
        // read back as the Parcelable stored by createIntent.
        videoView.setVideoURI(getIntent().getParcelableExtra(EXTRA_VIDEO_URI));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }
}
