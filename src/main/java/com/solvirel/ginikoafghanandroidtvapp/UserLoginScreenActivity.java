package com.solvirel.ginikoafghanandroidtvapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.dto.UserDTO;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

/**
 *
 * This activity lets the user log in with an email and a password. On
 * success the channel listing is opened over this screen, and the login is
 * remembered for the next start when the user asked for it.
 * 
 */

public class UserLoginScreenActivity extends Activity
{

	private static final String tagAppClass = "UserLoginScreenActivity";
	
	/**
	 * The remembered login is kept in these preferences.
	 */
	static final String LOGIN_PREFERENCES = "login";
	static final String PREF_EMAIL = "email";
	static final String PREF_PASSWORD = "password";
	
	private EditText txtEmail = null;
	private EditText txtPassword = null;
	private CheckBox chkRememberPassword = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(tagAppClass, "onCreate():: Called");
		setContentView(R.layout.user_login_screen);
		
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		chkRememberPassword = (CheckBox) findViewById(R.id.chkRememberPassword);
		
		Button buttonLogIn = (Button) findViewById(R.id.buttonLogIn);
		buttonLogIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logIn(txtEmail.getText().toString(), txtPassword.getText().toString(), chkRememberPassword.isChecked());
			}
		});
	}
	
	private void logIn(final String email, final String password, final boolean rememberLogin)
	{
		Log.i(tagAppClass, "logIn():: Logging in " + email);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean loggedIn = logUserIn(email, password);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (loggedIn)
						{
							GlobalSettings.setChannelListingLoadedFromSplashScreen(false);
							
							SharedPreferences.Editor editor = getSharedPreferences(LOGIN_PREFERENCES, MODE_PRIVATE).edit();
							if (rememberLogin)
							{
								editor.putString(PREF_EMAIL, email).putString(PREF_PASSWORD, password);
							}
							else
							{
								editor.clear();
							}
							editor.apply();
							
							startActivity(new Intent(UserLoginScreenActivity.this, ChannelListingScreenActivity.class));
						}
						else
						{
							Toast.makeText(UserLoginScreenActivity.this, "Login failed!!! Check the email and password.", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Logs the user in on the server, off the UI thread. On success the user is kept in
	 * GlobalSettings, the logging-out flag goes down and the keep alive thread starts.
	 */
	static boolean logUserIn(String email, String password)
	{
		UserDTO user = UserSessionManager.getInstance().doUserLogin(email, password);
		Log.i(tagAppClass, "logUserIn():: Logged in " + (user != null));
		if (user == null)
		{
			return false;
		}
		GlobalSettings.setUser(user);
		GlobalSettings.setLoggingOut(false);
		GlobalSettings.startUserKeepAliveThread();
		return true;
	}
}
