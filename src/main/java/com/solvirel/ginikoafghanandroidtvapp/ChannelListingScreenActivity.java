/*
 * Shows the logged in user's channels in a list and lets the user play a channel, toggle its
 * favorite state or log out. The channel list is fetched on a background thread at creation and
 * then added to the adapter on the UI thread. Favorite toggles and logout each show a progress
 * dialog and hand it to a manager that runs on its own thread. That manager reports back through
 * the IAsyncCommandHandler callbacks or logoutErrorHandler, and these close the dialog.
 */
package com.solvirel.ginikoafghanandroidtvapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.dto.ChannelDTO;
import com.solvirel.ginikoafghanandroidtvapp.manager.UserLogoutManager;
import com.solvirel.ginikoafghanandroidtvapp.manager.UserManageFavoritesManager;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

import java.util.List;

/**
 *
 * This activity lists the user's channels. A channel is played by choosing
 * it, and added to or removed from the favorites with its favorites icon.
 * The logout button logs the user out.
 * 
 */

public class ChannelListingScreenActivity extends Activity implements IAsyncCommandHandler
{

	private static final String tagAppClass = "ChannelListingScreenActivity";
	
	/**
	 * Holds only the most recently shown dialog, which logoutErrorHandler, activityCleanup and
	 * dismissDialog all close.
	 */
	private ProgressDialog progressDialog = null;
	private ArrayAdapter<ChannelDTO> channelsAdapter = null;
	
	/**
	 * Shows the error that UserLogoutManager sends.
	 */
	private Handler logoutErrorHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler is bound to the main looper, so this Toast runs on the UI thread even
			// when the logout thread sends the message; the text comes from the "error_msg" key of
			// the message data.
			Toast.makeText(ChannelListingScreenActivity.this, msg.getData().getString("error_msg"), Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(tagAppClass, "onCreate():: Called");
		setContentView(R.layout.activity_channel_listing_screen);
		
		channelsAdapter = new ArrayAdapter<ChannelDTO>(this, R.layout.channel_list_item)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled row is reused as it is; a new one is inflated without attaching,
				// since the ListView attaches it itself.
				View row = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.channel_list_item, parent, false);
				final ChannelDTO channel = getItem(position);
				
				((TextView) row.findViewById(R.id.channel_name)).setText(channel.getName());
				ImageView imgFavoritesIcon = (ImageView) row.findViewById(R.id.imgFavoritesIcon);
				// The icon is read from the channel's flag on every bind, so a later
				// notifyDataSetChanged redraws it with the current state.
				imgFavoritesIcon.setImageResource(channel.isFavorite() ? R.drawable.in_favorites1 : R.drawable.not_favorite);
				// The listener is set again on every bind so a recycled row toggles the channel
				// now at its position, not the one it first showed.
				imgFavoritesIcon.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						toggleFavorite(channel);
					}
				});
				return row;
			}
		};
		
		ListView channelsList = (ListView) findViewById(R.id.channelsList);
		channelsList.setAdapter(channelsAdapter);
		channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ChannelListingScreenActivity.this, VideoPlayerActivity.class);
				// VideoPlayerActivity reads this extra in its onCreate and plays it.
				intent.putExtra(VideoPlayerActivity.EXTRA_STREAM_URL, channelsAdapter.getItem(position).getStreamUrl());
				startActivity(intent);
			}
		});
		
		findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				progressDialog = ProgressDialog.show(ChannelListingScreenActivity.this, "", "Logging out...");
				// The session id is read from GlobalSettings at click time, so a user must be set
				// before this screen is used.
				new Thread(new UserLogoutManager(ChannelListingScreenActivity.this, logoutErrorHandler,
						GlobalSettings.getUser().getSessionId(), progressDialog)).start();
			}
		});
		
		// Loading runs off the UI thread because getUserChannels makes an HTTP call; until it
		// ends, the adapter is empty.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A refused or failed call gives an empty list, and the screen then stays empty.
				final List<ChannelDTO> channels = UserSessionManager.getInstance().getUserChannels(GlobalSettings.getUser());
				Log.i(tagAppClass, "onCreate():: Loaded channels " + channels.size());
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The adapter is changed only on the UI thread; addAll itself notifies the
						// list.
						channelsAdapter.addAll(channels);
					}
				});
			}
		}).start();
	}
	
	private void toggleFavorite(ChannelDTO channel)
	{
		// The request is the opposite of the current flag: a channel shown as not favorite is
		// added, and a favorite one is removed.
		boolean isAdding = !channel.isFavorite();
		Log.i(tagAppClass, "toggleFavorite():: isAdding " + isAdding + " for channel " + channel.getId());
		
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		new Thread(new UserManageFavoritesManager(this, GlobalSettings.getUser().getSessionId(), progressDialog, isAdding, channel)).start();
	}
	
	@Override
	public void activityCleanup()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The callback may come from the command's thread, so the dialog is closed and the
				// screen finished on the UI thread.
				progressDialog.dismiss();
				finish();
			}
		});
	}
	
	@Override
	public void dismissDialog()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progressDialog.dismiss();
				// Rebinding every row redraws each favorites icon from its channel's current flag.
				channelsAdapter.notifyDataSetChanged();
			}
		});
	}
}
