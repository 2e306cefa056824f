package com.solvirel.ginikoafghanandroidtvapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.ginikoafghanandroidtvapp.IAsyncCommandHandler;
import com.solvirel.ginikoafghanandroidtvapp.UserLoginScreenActivity;
import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

/**
 *
 * This manager class is used to log the user out.
 * 
 * This class implements Runnable interface and has a constructor to
 * initialize the Current Activity reference, the error Handler, the
 * session id and the progress dialog.
 *  
 * In the Overridden run() method, if the channel listing was loaded from
 * the splash screen the login screen is launched, or else the activity
 * from where we got the logout call is cleaned up.
 * 
 */

public class UserLogoutManager implements Runnable
{

	private Activity parentActivity = null;
	private Handler handler = null;
	private String sessionId = null;
	private ProgressDialog initializingDialog = null;
	
	
	/**
	 * sessionId must not be null, because run() calls isEmpty() on it before any other check.
	 */
	public UserLogoutManager(Activity pActivity, Handler hand, String sessionId, ProgressDialog dialog) 
	{
		parentActivity = pActivity;
		handler = hand;
		this.sessionId = sessionId;
		this.initializingDialog = dialog;
		// The logging-out flag is raised when the manager is built, before run() starts. The error
		// path lowers it again, since the user stays logged in; the next login lowers it after a logout.
		GlobalSettings.setLoggingOut(true);
	}
	
	@Override
	public void run() 
	{
		System.out.println("UserLogoutManager::run(): logging out... " +this.sessionId);
		
		 // Without a session there is nothing to log out
    	if (this.sessionId.isEmpty() || this.sessionId.equals(""))
    	{
    		// With an empty session id, the handler gets one message carrying "error_msg". No
    		// server call is made and the keep-alive thread is left running, sending again.
    		GlobalSettings.setLoggingOut(false);
    		Bundle data = new Bundle();
			data.putString( "error_msg", "Error in logging user out!!!" );
			
			Message errMsg = new Message( );
			errMsg.setData( data );
		    
			this.handler.sendMessage( errMsg );   
    	    
    		System.out.println("UserLogoutManager::run(): Exiting after the logout error...");
    	}
    	else
    	{
    		Log.i("UserLogoutManager::run()", " Proceeding with logout/");
    		/**
    		 * Kill the Keep Alive thread
    		 */
    		GlobalSettings.stopUserKeepAliveThread();
    		
    		UserSessionManager usm = UserSessionManager.getInstance();
    		// This call runs after the keep-alive thread is stopped. The server response is only
    		// logged, so the UI steps below run whether or not the logout succeeded.
    		String logoutServerResponse = usm.doUserLogout(GlobalSettings.getUser());
    		Log.i("UserLogoutManager::run()", " logoutServerResponse " +logoutServerResponse); 
    		
    		
    		if(GlobalSettings.isChannelListingLoadedFromSplashScreen() == true)
    		{
    			Intent intentLoc = new Intent(this.parentActivity, UserLoginScreenActivity.class);
    			// The activity switch is posted with runOnUiThread, and the progress dialog is
    			// passed along to LaunchNewActivityManager.
    			this.parentActivity.runOnUiThread(new LaunchNewActivityManager(intentLoc, this.parentActivity, this.initializingDialog));
    		}
    		else
    		{
    			// This branch requires the parent activity to implement IAsyncCommandHandler.
    			// Otherwise the cast throws ClassCastException.
    			((IAsyncCommandHandler)this.parentActivity).activityCleanup();
    		}
    		System.out.println("UserLogoutManager::run(): Exiting after logout...");
    	}
	}

}
