package com.solvirel.ginikoafghanandroidtvapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

/**
 *
 * This manager class is run on the UI thread to move from the current
 * activity to a new one: it closes the progress dialog, starts the new
 * activity and finishes the current one.
 * 
 */

public class LaunchNewActivityManager implements Runnable
{

	private Intent intent = null;
	private Activity parentActivity = null;
	private ProgressDialog initializingDialog = null;
	
	public LaunchNewActivityManager(Intent intent, Activity pActivity, ProgressDialog dialog)
	{
		this.intent = intent;
		this.parentActivity = pActivity;
		this.initializingDialog = dialog;
	}
	
	@Override
	public void run()
	{
		Log.i("LaunchNewActivityManager::run()", " Launching " + intent.getComponent());
		
		if (initializingDialog != null)
		{
			initializingDialog.dismiss();
		}
		parentActivity.startActivity(intent);
		parentActivity.finish();
	}
}
