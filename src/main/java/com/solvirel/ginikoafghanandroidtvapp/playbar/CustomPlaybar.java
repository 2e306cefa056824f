/*
 * Drives an on-screen playbar for a VideoView using D-pad and media keys: a row of three buttons
 * (rewind, play/pause, forward) plus a 0–1000 slider and two time labels. The hosting activity
 * passes key events to handleKeyEvents, which moves a highlighted button index, clicks it, or
 * moves focus to the slider. Button clicks and slider drags seek or toggle the VideoView, then
 * call setProgress and show. show and hide post messages to a private Handler that refreshes the
 * slider about once a second and fires a fade-out after a timeout. The button index, the resource
 * arrays and the showing and dragging flags are shared by all of these paths.
 */
package com.solvirel.ginikoafghanandroidtvapp.playbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvirel.ginikoafghanandroidtvapp.R;
import com.solvirel.ginikoafghanandroidtvapp.VideoPlayerActivity;

import java.util.Formatter;
import java.util.Locale;

/**
 * 
 * This class creates a Custom Playbar for handling D-Pad keys. It also
 * handles the REV, FFWD and PAUSE button.
 * 
 */
public class CustomPlaybar
{

	/**
	 * Ordinals 0, 1 and 2 are the indexes into the three parallel button and drawable arrays, so
	 * the order here must match the order used in initControllerView.
	 */
	private enum EPBButton {
		PB_BUTTON_REW,
		PB_BUTTON_PLAY_PAUSE,
		PB_BUTTON_FORWARD
	};   
	
	private Context  mContext;

	private VideoView videoPlayer = null;
	private VideoPlayerActivity refVideoPlayerActivity = null;
	
	private View     mAnchor;
	private View     mRoot;
	
	private ProgressBar mProgress;
	/**
	 * Slot 1's drawables are swapped between pause and play icons by updatePausePlay. A slot stays
	 * null if its button is absent from the layout.
	 */
	private Button      []arrayPBarButtons = new Button[3];
	private int         []arrayPBarButtonNormalStateResc = new int[3];
	private int         []arrayPBarButtonSelectedStateResc = new int[3];
	
	private Button      btnCurrentlySelected;
	
	private TextView    mEndTime, mCurrentTime;
	private boolean     mShowing;
	private boolean     mDragging;
	/**
	 * Default auto-hide delay in milliseconds used after most user actions.
	 */
	private static final int    sDefaultTimeout = 3000;
	private static final int    FADE_OUT = 1;
	private static final int    SHOW_PROGRESS = 2;
	private StringBuilder       mFormatBuilder;
	private Formatter           mFormatter;

	private static final String tagAppClass         = "CustomPlaybar";
	
	private Button     mPauseButton;
	private Button     mFfwdButton;
	private Button     mRewButton;
	private int currentButton;
	
	private  View.OnClickListener mPauseListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			doPauseResume();
		}
	};

	/**
	 * Seeks 5000 ms back from the current position, shows the activity's buffering indicator,
	 * refreshes the slider and restarts the fade-out timer.
	 */
	private View.OnClickListener mRewListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (videoPlayer != null)
			{
				int pos = videoPlayer.getCurrentPosition();
				pos -= 5000; // milliseconds
				videoPlayer.seekTo(pos);
				refVideoPlayerActivity.showBufferProgressBar();
				setProgress();

				show(sDefaultTimeout);
			}
		}
	};

	/**
	 * Same as rewind but jumps 15000 ms forward.
	 */
	private View.OnClickListener mFfwdListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (videoPlayer != null)
			{
				int pos = videoPlayer.getCurrentPosition();
				pos += 15000; // milliseconds
				videoPlayer.seekTo(pos);
				refVideoPlayerActivity.showBufferProgressBar();
				setProgress();

				show(sDefaultTimeout);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener()
	{
		// Written on every user drag but read nowhere in this listener.
		private int lastProgressChange;
		
		public void onStartTrackingTouch(SeekBar bar)
		{
			// A one-hour timeout keeps the bar up for the whole drag; onStopTrackingTouch brings
			// it back to the default 3 s.
			show(3600000);
			mDragging = true;
			// By removing these pending progress messages we make sure
			// that a) we won't update the progress while the user adjusts
			// the seekbar and b) once the user is done dragging the thumb
			// we will post one of these messages to the queue again.
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
		{
			// Programmatic changes come from setProgress, so skipping them avoids seeking back to
			// where playback already is.
			if (videoPlayer == null || !fromuser)
			{
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// The slider runs 0–1000, so the position is duration × progress / 1000, done in long.
			// Example: duration 600000 ms and progress 250 give 150000 ms.
			long duration = videoPlayer.getDuration();
			long newposition = (duration * progress) / 1000L;
			videoPlayer.seekTo((int) newposition);
			refVideoPlayerActivity.showBufferProgressBar();
			
			if (mCurrentTime != null)
				mCurrentTime.setText(stringForTime((int) newposition));
			
			// Save the current progress being dragged
			lastProgressChange = progress;
		}

		public void onStopTrackingTouch(SeekBar bar)
		{
			mDragging = false;
			// Resynchronises the slider and the play/pause icon with the player once the drag
			// ends.
			setProgress();
			updatePausePlay(false);
			show(sDefaultTimeout);

			// Ensure that progress is properly updated in the future
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int pos;
			switch (msg.what)
			{
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					pos = setProgress();
					// Rescheduling stops once the user drags, the bar is hidden or playback halts,
					// so the refresh loop ends by itself; show restarts it.
					if (!mDragging && mShowing && videoPlayer.isPlaying())
					{
						msg = obtainMessage(SHOW_PROGRESS);
						// Aligns the next refresh to the next whole second of playback. Example:
						// position 12345 ms gives a 655 ms delay, landing near 13000 ms.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
			}
		}
	};

	public CustomPlaybar(View rootView, VideoView player, VideoPlayerActivity refActivity)
	{
		Log.i(CustomPlaybar.tagAppClass, "CustomPlaybar():: Called");
		mRoot = rootView;
		
		videoPlayer = player;
		refVideoPlayerActivity = refActivity;
		
		initControllerView(mRoot);
		// Repeats the index set at the end of initControllerView, so the play/pause button starts
		// as the highlighted one.
		currentButton = EPBButton.PB_BUTTON_PLAY_PAUSE.ordinal();
		Log.i(CustomPlaybar.tagAppClass, "CustomPlaybar():: Exiting");
	}

	private void gotoPreviousButton()
	{
		// Keeps the old index so its background can be reset to the normal drawable.
		int prevButton = currentButton;
		
		currentButton = currentButton - 1;
		// Clamps at the leftmost button. Example: on rewind (0) the index drops to -1, is put back
		// to 0, and no background changes; from play/pause (1) rewind becomes highlighted.
		if (currentButton < 0)
		{
			currentButton = 0;
		}
		else
		{
			Button prevBtn = arrayPBarButtons[prevButton];
			prevBtn.setBackgroundResource(arrayPBarButtonNormalStateResc[prevButton]);
			
			btnCurrentlySelected = arrayPBarButtons[currentButton];
			btnCurrentlySelected.setBackgroundResource(arrayPBarButtonSelectedStateResc[currentButton]);
		}
	}

	private void gotoNextButton()
	{
		int prevButton = currentButton;

		currentButton = currentButton + 1;
		// Clamps at the rightmost button (2) with no wraparound; otherwise moves the highlight one
		// step right.
		if (currentButton > 2)
		{
			currentButton = 2;
		}
		else
		{
			Button prevBtn = arrayPBarButtons[prevButton];
			prevBtn.setBackgroundResource(arrayPBarButtonNormalStateResc[prevButton]);
			
			btnCurrentlySelected = arrayPBarButtons[currentButton];
			btnCurrentlySelected.setBackgroundResource(arrayPBarButtonSelectedStateResc[currentButton]);
		}
	}

	/**
	 * Jumps the highlight straight to a given button. If it is already highlighted, the button
	 * ends with the selected drawable, since that is applied last.
	 */
	private void showButtonAsSelectedByState(EPBButton btnStateNew)
	{
		int prevButton = currentButton;

		currentButton = btnStateNew.ordinal();

		Log.i(CustomPlaybar.tagAppClass, "showButtonAsSelectedByState():: Called with prevButton "
				+ prevButton + " this.currentButton " + currentButton);

		Button prevBtn = arrayPBarButtons[prevButton];
		prevBtn.setBackgroundResource(arrayPBarButtonNormalStateResc[prevButton]);

		btnCurrentlySelected = arrayPBarButtons[currentButton];
		btnCurrentlySelected.setBackgroundResource(arrayPBarButtonSelectedStateResc[currentButton]);
	}
	
	public boolean handleKeyEvents(int keyCode, KeyEvent event)
	{
		Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Called with " + keyCode
				+ " this.currentButton " + currentButton);

		// Left and right only move the highlight; focus is not moved here.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_DPAD_LEFT this.currentButton " + currentButton );
			gotoPreviousButton();
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_DPAD_RIGHT this.currentButton " + currentButton );
			gotoNextButton();
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			// Down removes the button highlight but keeps currentButton unchanged, so a later Up
			// restores the same button.
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_DPAD_DOWN this.currentButton " + currentButton );

			/* Notify user that current Button is UnSelected */
			btnCurrentlySelected.setBackgroundResource(arrayPBarButtonNormalStateResc[currentButton]);
			btnCurrentlySelected.clearFocus();
			btnCurrentlySelected.setSelected(false);
			
			/* Set the Focus on the Slider Progress Bar */
			mProgress.requestFocus();
			mProgress.setSelected(true);
			mProgress.requestFocus();
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_DPAD_UP this.currentButton " + currentButton);

			/* Notify user that current Button is Selected */
			btnCurrentlySelected.setBackgroundResource(arrayPBarButtonSelectedStateResc[currentButton]);

			/* Focus sticks to active Button */
			btnCurrentlySelected.requestFocus();
			
			mProgress.setSelected(false);
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// Triggers the highlighted button's click listener, so center acts like pressing
			// rewind, play/pause or forward.
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_DPAD_CENTER");
			
			/* Call onClick of the corresponding Button */
			btnCurrentlySelected.performClick();
		}
		else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_MEDIA_PLAY_PAUSE");

			// Toggles playback, rearms the fade-out and moves both focus and highlight to
			// play/pause.
			doPauseResume();
			show(sDefaultTimeout);
			if (mPauseButton != null)
			{
				mPauseButton.requestFocus();

				/* Notify user that current Button is Selected */
				showButtonAsSelectedByState(EPBButton.PB_BUTTON_PLAY_PAUSE);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_MEDIA_PLAY");

			// Acts only when paused, so repeated Play presses do nothing extra.
			if (!videoPlayer.isPlaying())
			{
				videoPlayer.start();

				mPauseButton.requestFocus();

				showButtonAsSelectedByState(EPBButton.PB_BUTTON_PLAY_PAUSE);
				updatePausePlay(true);
				show(sDefaultTimeout);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_MEDIA_PAUSE||KEYCODE_MEDIA_STOP");

			// Stop and Pause behave the same: they pause only if playing and never reset the
			// position.
			if (videoPlayer.isPlaying())
			{
				videoPlayer.pause();
				updatePausePlay(true);
				show(sDefaultTimeout);
				mPauseButton.requestFocus();
				showButtonAsSelectedByState(EPBButton.PB_BUTTON_PLAY_PAUSE);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_MEDIA_REWIND");

			// The highlight is moved first so that performClick below hits the rewind button and
			// runs its 5000 ms seek.
			showButtonAsSelectedByState(EPBButton.PB_BUTTON_REW);
			mRewButton.requestFocus();

			// This will raise REWIND Button's Click
			btnCurrentlySelected.performClick();
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
		{
			Log.i(CustomPlaybar.tagAppClass, "handleKeyEvents():: Handling KEYCODE_MEDIA_FAST_FORWARD");

			// As with rewind, the highlight is moved first so the click runs the 15000 ms forward
			// seek.
			showButtonAsSelectedByState(EPBButton.PB_BUTTON_FORWARD);
			mFfwdButton.requestFocus();

			// This will raise FORWARD Button's Click
			btnCurrentlySelected.performClick();
		}

		// Every key code, including ones not matched above, is reported as consumed.
		return (true); // Indicates that the Invoker need NOT TO Handle this
						// event
	}

	private void initControllerView(View v)
	{
		Log.i(CustomPlaybar.tagAppClass, "initControllerView():: Called");

		// Each index pairs a normal and a selected drawable, matching the EPBButton ordinals.
		arrayPBarButtonNormalStateResc[0] = R.drawable.player_rewind_btn;
		arrayPBarButtonSelectedStateResc[0] = R.drawable.player_rewind_btn_selected;

		arrayPBarButtonNormalStateResc[1] = R.drawable.player_pause_btn;
		arrayPBarButtonSelectedStateResc[1] = R.drawable.player_pause_btn_selected;

		arrayPBarButtonNormalStateResc[2] = R.drawable.player_forward_btn;
		arrayPBarButtonSelectedStateResc[2] = R.drawable.player_forward_btn_selected;

		mRewButton = (Button) v.findViewById(R.id.btnPBarRwd);
		if (mRewButton != null)
		{
			Log.i(CustomPlaybar.tagAppClass, "initControllerView():: RewindButton Found...");
			
			arrayPBarButtons[0] = mRewButton;
			mRewButton.setOnClickListener(mRewListener);
		}

		mPauseButton = (Button) v.findViewById(R.id.btnPBarPause);
		if (mPauseButton != null)
		{
			Log.i(CustomPlaybar.tagAppClass, "initControllerView():: PauseButton Found...");
			
			arrayPBarButtons[1] = mPauseButton;
			btnCurrentlySelected = mPauseButton;
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mFfwdButton = (Button) v.findViewById(R.id.btnPBarFfwd);
		if (mFfwdButton != null)
		{
			Log.i(CustomPlaybar.tagAppClass, "initControllerView():: ForwardButton Found...");
			
			arrayPBarButtons[2] = mFfwdButton;
			mFfwdButton.setOnClickListener(mFfwdListener);
		}

		mProgress = (ProgressBar) v.findViewById(R.id.sliderPBarProgress);
		if (mProgress != null)
		{
			if (mProgress instanceof SeekBar)
			{
				Log.i(CustomPlaybar.tagAppClass, "initControllerView():: SliderButton Found...");
				
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// The 1000 maximum is the scale shared by setProgress and the seek listener.
			mProgress.setMax(1000);
		}
		mProgress.requestFocus();
		mProgress.setSelected(true);

		mEndTime = (TextView) v.findViewById(R.id.tvPBarTotalDuration);
		mCurrentTime = (TextView) v.findViewById(R.id.tvPBarCurrTime);
		mFormatBuilder = new StringBuilder();
		// The Formatter appends into mFormatBuilder, which stringForTime clears before each use.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		btnCurrentlySelected = mPauseButton;
		currentButton = EPBButton.PB_BUTTON_PLAY_PAUSE.ordinal();

		Log.i(CustomPlaybar.tagAppClass, "initControllerView():: Exiting");
	}

	/**
	 * Reads the player's position, mirrors it into VideoPlayerActivity.stopPosition, scales it
	 * onto the 0–1000 slider, and returns it for the handler's timing.
	 */
	private int setProgress()
	{
		int position = videoPlayer.getCurrentPosition();
		int duration = videoPlayer.getDuration();

		VideoPlayerActivity.stopPosition = position;
		
		if (mProgress != null)
		{
			if (duration > 0)
			{
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			int percent = videoPlayer.getBufferPercentage();
			// Buffer percentage 0–100 is multiplied by 10 to fit the same 0–1000 scale.
			mProgress.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(position));

		return (position);
	}

	public void updatePausePlay(boolean isFocused)
	{
		// Chooses slot 1's icons from the actual player state: pause icons while playing, play
		// icons while paused.
		if (videoPlayer.isPlaying())
		{
			arrayPBarButtonNormalStateResc[1] = R.drawable.player_pause_btn;
			arrayPBarButtonSelectedStateResc[1] = R.drawable.player_pause_btn_selected;
		}
		else
		{
			arrayPBarButtonNormalStateResc[1] = R.drawable.player_play_btn;
			arrayPBarButtonSelectedStateResc[1] = R.drawable.player_play_btn_selected;
		}
        
		// Uses the selected variant only when play/pause is the highlighted button, so the
		// highlight survives the icon swap.
		if(EPBButton.PB_BUTTON_PLAY_PAUSE.ordinal() == this.currentButton)
		{
			mPauseButton.setBackgroundResource(arrayPBarButtonSelectedStateResc[1]);
		}
		else
		{
			mPauseButton.setBackgroundResource(arrayPBarButtonNormalStateResc[1]);
		}
	}

	private void doPauseResume()
	{
		if (videoPlayer != null)
		{
			if (videoPlayer.isPlaying())
				videoPlayer.pause();
			else
			{
				videoPlayer.start();
			}
			// Refreshes the icon after the state change so it matches the new playing state.
			updatePausePlay(mPauseButton.isFocused() | mPauseButton.isSelected());
		}
	}

	/**
	 * Show the controller and start the progress updates. It is marked as
	 * hidden after 'timeout' milliseconds.
	 * 
	 * @param timeout
	 *            The timeout in milliseconds. Use 0 to show the controller
	 *            until hide() is called.
	 */
	public void show(int timeout)
	{
		Log.i(CustomPlaybar.tagAppClass, "show():: Called with mShowing " + mShowing);
		
		// The first-show work happens only after setAnchorView has been called; without an anchor,
		// mShowing stays false and the handler's refresh loop never reschedules itself.
		if (!mShowing && mAnchor != null)
		{
			Log.i(CustomPlaybar.tagAppClass, "Calling setProgress()");
			
			setProgress();
			mShowing = true;
		}
		
		// One refresh is queued now and another after 1 s; each one reschedules itself only while
		// the bar is showing.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000L);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		// Removing any pending FADE_OUT restarts the countdown, so each call pushes the hide back
		// by the full timeout. With 0 no fade is queued.
		if (timeout != 0)
		{
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing()
	{
		return mShowing;
	}

	public void setAnchorView(View view)
	{
		mAnchor = view;
	}

	/**
	 * Splits milliseconds into h:mm:ss, or mm:ss under an hour. Example: 3725000 ms gives 1:02:05,
	 * and 95000 ms gives 01:35.
	 */
	private String stringForTime(int timeMs)
	{
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		// Clears text left by the previous call, because the Formatter appends to the shared
		// builder.
		mFormatBuilder.setLength(0);
		if (hours > 0)
		{
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else
		{
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Mark the controller as hidden and stop the progress updates.
	 */
	public void hide()
	{
		// Stops the per-second refresh and clears mShowing, which also stops any queued refresh
		// from rescheduling. It changes no view visibility.
		if (mAnchor != null)
		{
			try
			{
				mHandler.removeMessages(SHOW_PROGRESS);
			}
			catch (IllegalArgumentException ex)
			{
				Log.w(CustomPlaybar.tagAppClass, "hide():: already removed");
			}
			mShowing = false;
		}
	}
}
