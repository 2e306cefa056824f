/*
 * Robolectric tests of the login and logout flow against the stub server. They check that a first
 * start goes through the splash to a login screen that refuses a wrong password. They also check
 * that logout closes the server session and stops the keep alive thread. After logout, the next
 * screen depends on whether the listing came from the login screen or the splash, and an empty
 * session id makes logout fail with an error.
 */
package com.solvirel.ginikoafghanandroidtvapp;

import static com.solvirel.ginikoafghanandroidtvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.dto.UserDTO;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest
{

	@Rule
	public StubServerRule stub = new StubServerRule();

	private static boolean sessionIsOpen(UserDTO user)
	{
		// A session counts as open when the keep alive answer contains a quoted "ok".
		return UserSessionManager.getInstance().doUserKeepAlive(user).contains("\"ok\"");
	}

	private static boolean keepAliveThreadRuns()
	{
		// The keep alive thread is found by its thread name among all live threads.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("UserKeepAliveThread"));
	}

	@Test
	public void firstStartOpensLoginScreenThatRefusesWrongPassword() throws Exception
	{
		// No login is remembered here, so the splash goes straight to the login screen on the UI
		// thread.
		LaunchSplashScreenActivity splash = Robolectric.buildActivity(LaunchSplashScreenActivity.class).setup().get();
		Intent toLogin = shadowOf(splash).getNextStartedActivity();
		assertEquals(UserLoginScreenActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.txtEmail)).setText(StubServerRule.EMAIL);
		((EditText) login.findViewById(R.id.txtPassword)).setText("wrong");
		login.findViewById(R.id.buttonLogIn).performClick();
		// The login runs on a thread, so the test waits for the failure toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// A refused login leaves no user in GlobalSettings.
		assertNull(GlobalSettings.getUser());
	}

	@Test
	public void logoutReturnsToLoginScreenUnderChannelList() throws Exception
	{
		// Logs in through the login screen, asking to be remembered; the user is then kept in
		// GlobalSettings and the keep alive thread runs.
		Intent toChannels = StubServerRule.logIn(true);
		UserDTO user = GlobalSettings.getUser();
		assertTrue(sessionIsOpen(user));
		assertTrue(keepAliveThreadRuns());

		ChannelListingScreenActivity channels = Robolectric.buildActivity(ChannelListingScreenActivity.class, toChannels).setup().get();
		channels.findViewById(R.id.logoutBtn).performClick();
		// Logout runs on its own thread, so the test waits until it finishes the screen.
		waitFor(channels::isFinishing);

		assertFalse(sessionIsOpen(user));
		assertFalse(keepAliveThreadRuns());
		// No new screen is started: the listing was opened over the login screen, so finishing it
		// goes back there.
		assertNull(shadowOf(channels).getNextStartedActivity());
	}

	@Test
	public void logoutAfterSplashLoginLaunchesLoginScreen() throws Exception
	{
		// commit writes the remembered login at once, before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(UserLoginScreenActivity.LOGIN_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(UserLoginScreenActivity.PREF_EMAIL, StubServerRule.EMAIL)
				.putString(UserLoginScreenActivity.PREF_PASSWORD, StubServerRule.PASSWORD).commit();
		LaunchSplashScreenActivity splash = Robolectric.buildActivity(LaunchSplashScreenActivity.class).setup().get();
		// The splash logs in on a thread and finishes once it has started the next screen.
		waitFor(splash::isFinishing);
		Intent toChannels = shadowOf(splash).getNextStartedActivity();
		assertEquals(ChannelListingScreenActivity.class.getName(), toChannels.getComponent().getClassName());
		assertTrue(GlobalSettings.isChannelListingLoadedFromSplashScreen());

		ChannelListingScreenActivity channels = Robolectric.buildActivity(ChannelListingScreenActivity.class, toChannels).setup().get();
		channels.findViewById(R.id.logoutBtn).performClick();
		waitFor(channels::isFinishing);

		Intent toLogin = shadowOf(channels).getNextStartedActivity();
		// When the listing came from the splash there is no login screen under it, so logout
		// starts one.
		assertEquals(UserLoginScreenActivity.class.getName(), toLogin.getComponent().getClassName());
	}

	@Test
	public void logoutWithEmptySessionIdShowsErrorAndKeepsSession() throws Exception
	{
		Intent toChannels = StubServerRule.logIn(false);
		UserDTO user = GlobalSettings.getUser();
		// Swaps in a user with an empty session id, keeping the original user to check the server
		// session afterwards.
		GlobalSettings.setUser(new UserDTO(user.getEmail(), ""));

		ChannelListingScreenActivity channels = Robolectric.buildActivity(ChannelListingScreenActivity.class, toChannels).setup().get();
		channels.findViewById(R.id.logoutBtn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Error in logging user out!!!", ShadowToast.getTextOfLatestToast());
		assertFalse(channels.isFinishing());
		// The failed logout must leave the real session open on the server and the logging-out
		// flag down.
		assertTrue(sessionIsOpen(user));
		assertFalse(GlobalSettings.isLoggingOut());
	}
}
