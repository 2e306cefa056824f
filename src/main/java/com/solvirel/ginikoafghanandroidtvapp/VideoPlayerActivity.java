package com.solvirel.ginikoafghanandroidtvapp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.solvirel.ginikoafghanandroidtvapp.playbar.CustomPlaybar;

/**
 *
 * This activity plays the stream of the chosen channel, with the Custom
 * Playbar for the D-Pad and media keys.
 * 
 */

public class VideoPlayerActivity extends Activity
{

	private static final String tagAppClass = "VideoPlayerActivity";
	
	public static final String EXTRA_STREAM_URL = "stream_url";
	
	/**
	 * The position in milliseconds where playback resumes after the screen pauses.
	 */
	public static int stopPosition = 0;
	
	private VideoView videoPlayer = null;
	private View bufferProgressBar = null;
	CustomPlaybar customPlaybar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(tagAppClass, "onCreate():: Called");
		setContentView(R.layout.video_player_activity);
		
		if (savedInstanceState == null)
		{
			// A newly chosen channel plays from its start.
			stopPosition = 0;
		}
		videoPlayer = (VideoView) findViewById(R.id.player);
		bufferProgressBar = findViewById(R.id.progressBar1);
		
		View playBar = findViewById(R.id.playBar);
		customPlaybar = new CustomPlaybar(playBar, videoPlayer, this);
		customPlaybar.setAnchorView(playBar);
		
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				bufferProgressBar.setVisibility(View.GONE);
			}
		});
		videoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
				{
					bufferProgressBar.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		String streamUrl = getIntent().getStringExtra(EXTRA_STREAM_URL);
		Log.i(tagAppClass, "onCreate():: Playing " + streamUrl);
		videoPlayer.setVideoURI(Uri.parse(streamUrl));
		showBufferProgressBar();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		videoPlayer.seekTo(stopPosition);
		videoPlayer.start();
		customPlaybar.show(3000);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		stopPosition = videoPlayer.getCurrentPosition();
		videoPlayer.pause();
	}
	
	/**
	 * The D-Pad and media keys go to the Custom Playbar, the Back key closes the screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			return super.dispatchKeyEvent(event);
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return customPlaybar.handleKeyEvents(event.getKeyCode(), event);
		}
		return true;
	}
	
	public void showBufferProgressBar()
	{
		bufferProgressBar.setVisibility(View.VISIBLE);
	}
}
