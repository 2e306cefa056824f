package com.solvirel.ginikoafghanandroidtvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{

	@Rule
	public StubServerRule stub = new StubServerRule();

	private VideoPlayerActivity player;
	private VideoView video;

	private void openPlayerFromChannelList() throws Exception
	{
		ChannelListingScreenActivity channels = Robolectric.buildActivity(ChannelListingScreenActivity.class, StubServerRule.logIn(false)).setup().get();
		ListView list = StubServerRule.channelRows(channels);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent toPlayer = shadowOf(channels).getNextStartedActivity();

		player = Robolectric.buildActivity(VideoPlayerActivity.class, toPlayer).setup().get();
		video = (VideoView) player.findViewById(R.id.player);
		assertEquals("http://localhost:8080/streams/3.m3u8", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		assertTrue(player.customPlaybar.isShowing());
	}

	private void press(int keyCode)
	{
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int background(int buttonId)
	{
		return shadowOf(player.findViewById(buttonId).getBackground()).getCreatedFromResId();
	}

	private String currentTime()
	{
		return ((TextView) player.findViewById(R.id.tvPBarCurrTime)).getText().toString();
	}

	@Test
	public void keysMoveHighlightSeekAndFocus() throws Exception
	{
		openPlayerFromChannelList();

		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(R.drawable.player_forward_btn_selected, background(R.id.btnPBarFfwd));
		assertEquals(R.drawable.player_pause_btn, background(R.id.btnPBarPause));
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(R.drawable.player_rewind_btn_selected, background(R.id.btnPBarRwd));
		assertEquals(R.drawable.player_forward_btn, background(R.id.btnPBarFfwd));

		video.seekTo(12000);
		press(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(7000, video.getCurrentPosition());
		assertEquals("00:07", currentTime());
		video.seekTo(12000);
		press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(27000, video.getCurrentPosition());
		video.seekTo(3710000);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("1:02:05", currentTime());
		assertEquals(3725000, VideoPlayerActivity.stopPosition);

		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(player.findViewById(R.id.sliderPBarProgress).isFocused());
		assertEquals(R.drawable.player_forward_btn, background(R.id.btnPBarFfwd));
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(player.findViewById(R.id.btnPBarFfwd).isFocused());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player.customPlaybar.isShowing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playPauseSwapsIcon() throws Exception
	{
		openPlayerFromChannelList();

		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.player_play_btn_selected, background(R.id.btnPBarPause));
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.player_pause_btn_selected, background(R.id.btnPBarPause));

		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.player_play_btn_selected, background(R.id.btnPBarPause));
		assertEquals(R.drawable.player_rewind_btn, background(R.id.btnPBarRwd));
		press(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.player_pause_btn_selected, background(R.id.btnPBarPause));
	}
}
