/*
 * Full-screen player for the video whose address arrives in the "spurl" intent extra. Reaching the
 * end of the video or hitting a playback error finishes the activity.
 */
package com.norvivik.doyao.body.app.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.norvivik.doyao.body.app.R;

/**
 * Plays the video at the "spurl" extra and closes at its end or on an error.
 */
public class TeachVideoPlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app__activity_teach_video_play);
		initTopButton(R.string.body_app__teach_video_title, R.drawable.uc__left_back, 0);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog before the screen closes.
				finish();
				return true;
			}
		});
		// Uri.parse needs the extra to be present. start() may run before preparation; VideoView
		// begins playing once it is prepared.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("spurl")));
		videoView.start();
	}
}
