package com.solvirel.ginikoafghanandroidtvapp;

/**
 *
 * This interface is implemented by the screens that run a command on a
 * background thread under a progress dialog. The command calls back
 * through it when it is done.
 * 
 */

public interface IAsyncCommandHandler
{

	/**
	 * Closes the progress dialog and finishes the screen.
	 */
	void activityCleanup();
	
	/**
	 * Closes the progress dialog.
	 */
	void dismissDialog();
}
