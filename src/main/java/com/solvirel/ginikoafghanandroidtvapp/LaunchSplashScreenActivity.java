/*
 * Decides the first screen from the remembered login in the login preferences. With no remembered
 * email or password it opens the login screen at once. Otherwise it logs in on a background thread
 * and opens the channel listing on success or the login screen on failure, always finishing
 * itself.
 */
package com.solvirel.ginikoafghanandroidtvapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solvirel.ginikoafghanandroidtvapp.manager.LaunchNewActivityManager;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

/**
 *
 * This is the launcher activity. With a remembered login it logs the user
 * in and opens the channel listing, else it opens the login screen.
 * 
 */

public class LaunchSplashScreenActivity extends Activity
{

	private static final String tagAppClass = "LaunchSplashScreenActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(tagAppClass, "onCreate():: Called");
		setContentView(R.layout.activity_launch_splash_screen);
		
		// These are the same preferences and keys that UserLoginScreenActivity writes when the
		// user asks to be remembered.
		SharedPreferences prefs = getSharedPreferences(UserLoginScreenActivity.LOGIN_PREFERENCES, MODE_PRIVATE);
		final String email = prefs.getString(UserLoginScreenActivity.PREF_EMAIL, null);
		final String password = prefs.getString(UserLoginScreenActivity.PREF_PASSWORD, null);
		
		// Both values must be present; a missing one sends the user to the login screen.
		if (email == null || password == null)
		{
			Log.i(tagAppClass, "onCreate():: No remembered login");
			// Runs directly on the UI thread, with no dialog to close; it starts the login screen
			// and finishes the splash.
			new LaunchNewActivityManager(new Intent(this, UserLoginScreenActivity.class), this, null).run();
			return;
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The login screen is the default target and is replaced only when the login
				// succeeds.
				Intent intent = new Intent(LaunchSplashScreenActivity.this, UserLoginScreenActivity.class);
				if (UserLoginScreenActivity.logUserIn(email, password))
				{
					// Records that the listing was opened from the splash; LogoutTest expects a
					// logout in this case to start the login screen.
					GlobalSettings.setChannelListingLoadedFromSplashScreen(true);
					intent = new Intent(LaunchSplashScreenActivity.this, ChannelListingScreenActivity.class);
				}
				// The screen change must run on the UI thread, so the manager is posted there.
				runOnUiThread(new LaunchNewActivityManager(intent, LaunchSplashScreenActivity.this, null));
			}
		}).start();
	}
}
