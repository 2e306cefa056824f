package com.solvirel.ginikoafghanandroidtvapp.util;

import android.util.Log;

import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.dto.UserDTO;

/**
 *
 * This class holds the settings and the state shared by all the screens:
 * the logged in user, the logging-out and splash screen flags, the user
 * keep alive thread and the address of the server.
 * 
 */

public class GlobalSettings
{

	private static final String tagAppClass = "GlobalSettings";
	
	/**
	 * The keep alive call is sent to the server once per this many milliseconds.
	 */
	private static final long KEEP_ALIVE_INTERVAL = 60000;
	
	private static String serverAddress = "http://localhost:8080/";
	
	private static UserDTO user = null;
	private static boolean loggingOut = false;
	private static boolean channelListingLoadedFromSplashScreen = false;
	private static Thread userKeepAliveThread = null;
	
	public static String getServerAddress()
	{
		return serverAddress;
	}
	
	public static UserDTO getUser()
	{
		return user;
	}
	
	public static void setUser(UserDTO pUser)
	{
		user = pUser;
	}
	
	public static boolean isLoggingOut()
	{
		return loggingOut;
	}
	
	public static void setLoggingOut(boolean isLoggingOut)
	{
		loggingOut = isLoggingOut;
	}
	
	public static boolean isChannelListingLoadedFromSplashScreen()
	{
		return channelListingLoadedFromSplashScreen;
	}
	
	public static void setChannelListingLoadedFromSplashScreen(boolean isLoadedFromSplash)
	{
		channelListingLoadedFromSplashScreen = isLoadedFromSplash;
	}
	
	/**
	 * Starts the thread that keeps the session of the current user alive on the
	 * server. Nothing is sent while the user is logging out.
	 */
	public static synchronized void startUserKeepAliveThread()
	{
		stopUserKeepAliveThread();
		
		final UserDTO keepAliveUser = user;
		userKeepAliveThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (!Thread.currentThread().isInterrupted())
					{
						Thread.sleep(KEEP_ALIVE_INTERVAL);
						if (!loggingOut)
						{
							String response = UserSessionManager.getInstance().doUserKeepAlive(keepAliveUser);
							Log.i(tagAppClass, "UserKeepAliveThread:: response " + response);
						}
					}
				}
				catch (InterruptedException e)
				{
					Log.i(tagAppClass, "UserKeepAliveThread:: stopped");
				}
			}
		}, "UserKeepAliveThread");
		userKeepAliveThread.setDaemon(true);
		userKeepAliveThread.start();
	}
	
	public static synchronized void stopUserKeepAliveThread()
	{
		if (userKeepAliveThread != null)
		{
			Log.i(tagAppClass, "stopUserKeepAliveThread():: Stopping the keep alive thread");
			userKeepAliveThread.interrupt();
			try
			{
				userKeepAliveThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			userKeepAliveThread = null;
		}
	}
}
