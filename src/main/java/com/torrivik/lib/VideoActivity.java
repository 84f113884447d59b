/*
 * Plays one hole's video from a file named by hole number under the path
 * MenuActivity.getExternalPath returns, with standard media controls. The activity finishes itself
 * when playback completes. videoExists lets callers check for the file before starting this
 * screen.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the flyover video of one hole, as copied to external storage by the menu, and closes when
 * it ends.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {
    public static final String EXTRA_HOLE = "com.torrivik.extra.hole";

    private static File videoFile(Context c, int hole) {
        // Hole 7 gives hole07.mp4 and hole 123 gives hole123.mp4; the name is appended with no
        // separator, so the returned path has to end with one for the file to sit inside it.
        return new File(MenuActivity.getExternalPath(c) + String.format("hole%02d.mp4", hole));
    }

    public static boolean videoExists(Context c, int hole) {
        return videoFile(c, hole).exists();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // A missing hole extra falls back to hole 1.
        videoView.setVideoPath(videoFile(this, getIntent().getIntExtra(EXTRA_HOLE, 1)).getPath());
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ending playback closes the screen, returning to the one below.
        finish();
    }
}
