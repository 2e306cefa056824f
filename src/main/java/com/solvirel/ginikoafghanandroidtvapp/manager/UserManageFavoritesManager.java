package com.solvirel.ginikoafghanandroidtvapp.manager;

import android.app.ProgressDialog;
import android.util.Log;

import com.solvirel.ginikoafghanandroidtvapp.IAsyncCommandHandler;
import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.dto.ChannelDTO;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

/**
 *
 * This manager class is used to manage all the Favorites Addition/Removal
 * logic.
 * 
 * This class implements Runnable interface and has a constructor to
 * initialize the command handler reference, ChannelDTO, isAdding indicator.
 *  
 * In the Overridden run() method, if the isAdding indicator is true, then
 * the channel will be added or else it will be removed from Favorites List
 * 
 */

public class UserManageFavoritesManager implements Runnable
{

	private ChannelDTO channel = null;
	private IAsyncCommandHandler commandHandler = null;
	private String sessionId = null;
	private ProgressDialog initializingDialog = null;
	private boolean isAdding = false;
	
	/**
	 * cmdHandler must not be null, because run() calls dismissDialog() on it after either branch.
	 */
	public UserManageFavoritesManager(IAsyncCommandHandler cmdHandler, String sessionId, ProgressDialog dialog, boolean isAddingFav, ChannelDTO passedChannel) 
	{
		this.commandHandler = cmdHandler;
		this.sessionId = sessionId;
		this.initializingDialog = dialog;
		this.isAdding = isAddingFav;
		this.channel = passedChannel;
	}
	
	@Override
	public void run() 
	{
		System.out.println("UserManageFavoritesManager::run(): Called for isAdding " +this.isAdding);
		
		// Both branches send the channel with the global user taken from GlobalSettings. The
		// channel is marked as added or removed only when the server answered ok.
		if(isAdding == true)
    	{
    		Log.i("UserManageFavoritesManager::run()", " Proceeding with Adding to Favorites");
    		
    		UserSessionManager usm = UserSessionManager.getInstance();
    		String addToFavServerResponse = usm.addChannelToFavorites(this.channel, GlobalSettings.getUser());
    		Log.i("UserManageFavoritesManager::run()", " addToFavServerResponse " +addToFavServerResponse); 
    		if (usm.isOk(addToFavServerResponse))
    		{
    			this.channel.setFavorite(true);
    		}
    		
			System.out.println("UserManageFavoritesManager::run(): Exiting after Adding to Favorites...");
    	}
    	else
    	{
    		Log.i("UserManageFavoritesManager::run()", " Proceeding with Removal from Favorites");
    		
    		UserSessionManager usm = UserSessionManager.getInstance();
    		String removeFromFavServerResponse = usm.removeChannelFromFavorites(this.channel, GlobalSettings.getUser());
    		Log.i("UserManageFavoritesManager::run()", " removeFromFavServerResponse " +removeFromFavServerResponse); 
    		if (usm.isOk(removeFromFavServerResponse))
    		{
    			this.channel.setFavorite(false);
    		}
    		
			System.out.println("UserManageFavoritesManager::run(): Exiting after Removal From Favorites...");
    	}
		// This is reached after both branches, so the dialog is dismissed in either case. An
		// exception thrown by a server call would skip it.
		commandHandler.dismissDialog();
    	System.out.println("UserManageFavoritesManager::run(): Exiting...");
    	
	}

}
