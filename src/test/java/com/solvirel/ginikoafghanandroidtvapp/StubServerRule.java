package com.solvirel.ginikoafghanandroidtvapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in from stubs/ once, on the port of the server address setting,
 * and resets the app's shared state before each test.
 */
public class StubServerRule extends ExternalResource
{

	static final String EMAIL = "viewer@example.com";
	static final String PASSWORD = "secret1";

	private static Process stub = null;

	@Override
	protected void before() throws Exception
	{
		GlobalSettings.stopUserKeepAliveThread();
		GlobalSettings.setUser(null);
		GlobalSettings.setLoggingOut(false);
		GlobalSettings.setChannelListingLoadedFromSplashScreen(false);

		int port = URI.create(GlobalSettings.getServerAddress()).getPort();
		if (stub == null && !isListening(port))
		{
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			stub = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(port))
					.redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		}
		long deadline = System.currentTimeMillis() + 30000;
		while (!isListening(port))
		{
			if (System.currentTimeMillis() > deadline)
			{
				fail("the server stand-in did not start on port " + port);
			}
			Thread.sleep(100);
		}
	}

	private static boolean isListening(int port)
	{
		try (Socket socket = new Socket("localhost", port))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Runs the main looper until the app's background work makes the condition true.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > deadline)
			{
				fail("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Logs in on the login screen and returns the intent that it started.
	 */
	public static Intent logIn(boolean rememberLogin) throws InterruptedException
	{
		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtEmail)).setText(EMAIL);
		((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
		((CheckBox) login.findViewById(R.id.chkRememberPassword)).setChecked(rememberLogin);
		login.findViewById(R.id.buttonLogIn).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Returns the channel list of the screen once its rows for the stand-in's three channels show.
	 */
	public static ListView channelRows(ChannelListingScreenActivity channels) throws InterruptedException
	{
		ListView list = (ListView) channels.findViewById(R.id.channelsList);
		waitFor(() -> list.getChildCount() == 3);
		return list;
	}
}
