/*
 * Plays one video full screen from the URI string in the launching intent's EXTRA_VIDEO_URI extra,
 * and closes on tap or when playback ends. A transparent view laid over the VideoView takes the
 * taps, and both the tap and completion handlers stop playback and finish the activity.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener
{
	public static final String EXTRA_VIDEO_URI = "__EXTRA_VIDEO_URI";

	private VideoView m_video = null;

	/**
	 * Stops playback before finish() so that the player stops at once rather than only when the
	 * activity is destroyed.
	 */
	private void stopEverything()
	{
		if (m_video != null)
			m_video.stopPlayback();

		finish();
	}

	/*
	** Called when the overlay view above the video is clicked.
	*/
	public void onClick(View _view)
	{
		stopEverything();
	}

	/*
	** Implementation of OnCompletionListener.
	*/
	public void onCompletion(MediaPlayer _mp)
	{
		stopEverything();
	}

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		RelativeLayout rl = new RelativeLayout(this);

		// Use a VideoView to handle display of the video.
		//
		m_video = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(m_video, params);

		// Added after the video, so it sits above it in the RelativeLayout and receives every
		// touch; the video itself never gets tap input.
		View click = new View(this);
		click.setOnClickListener(this);
		rl.addView(click, params);

		setContentView(rl, params);

		// The extra must be present: Uri.parse is given this value directly, with no check for a
		// missing extra.
		String video_path = getIntent().getStringExtra(EXTRA_VIDEO_URI);

		// Start playback.
		//
		m_video.setVideoURI(Uri.parse(video_path));
		m_video.setOnCompletionListener(this);
		m_video.start();
	}
}
