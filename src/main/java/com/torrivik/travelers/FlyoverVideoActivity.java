/*
 * Plays the video whose URI string arrives in the keyName extra, with a media controller anchored
 * to the view. It closes itself when playback completes.
 */
package com.torrivik.travelers;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class FlyoverVideoActivity extends Activity implements MediaPlayer.OnCompletionListener
{
	private VideoView mVideoView;
	MediaController mediaController;

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.activity_flyover_video);
		Intent intent = getIntent();
		String value = intent.getStringExtra("keyName");

		mVideoView = (VideoView) findViewById(R.id.video_view);
		Uri videoUri = Uri.parse(value);
		mVideoView.setVideoURI(videoUri);
		mediaController = new MediaController(this);
		mediaController.findFocus();
		mediaController.setEnabled(true);
		// show(0) keeps the controller visible until it is hidden, with no timeout.
		mediaController.show(0);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
		mVideoView.setOnCompletionListener(this);
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Returns to the starting screen without a button press.
		finish();
	}
}
