package com.solvirel.ginikoafghanandroidtvapp.dao;

import android.util.Log;

import com.solvirel.ginikoafghanandroidtvapp.dto.ChannelDTO;
import com.solvirel.ginikoafghanandroidtvapp.dto.UserDTO;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This singleton class talks to the server. Each server action is one HTTP
 * GET call, and each method returns what the server answered.
 * 
 */

public class UserSessionManager
{

	private static final String tagAppClass = "UserSessionManager";
	private static final int TIMEOUT = 10000;
	
	private static UserSessionManager instance = null;
	
	private UserSessionManager()
	{
	}
	
	public static synchronized UserSessionManager getInstance()
	{
		if (instance == null)
		{
			instance = new UserSessionManager();
		}
		return instance;
	}
	
	/**
	 * Returns the logged in user, or null when the server refused the login.
	 */
	public UserDTO doUserLogin(String email, String password)
	{
		JSONObject answer = parse(sendRequest("login", "email", email, "password", password));
		if (answer == null)
		{
			return null;
		}
		return new UserDTO(email, answer.optString("session_id"));
	}
	
	/**
	 * Returns the user's channels, or an empty list when the server refused the call.
	 */
	public List<ChannelDTO> getUserChannels(UserDTO user)
	{
		List<ChannelDTO> channels = new ArrayList<ChannelDTO>();
		JSONObject answer = parse(sendRequest("channels", "session_id", user.getSessionId()));
		JSONArray list = (answer == null) ? null : answer.optJSONArray("channels");
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject channel = list.optJSONObject(i);
			channels.add(new ChannelDTO(channel.optString("id"), channel.optString("name"),
					channel.optString("stream_url"), channel.optBoolean("favorite")));
		}
		return channels;
	}
	
	public String doUserLogout(UserDTO user)
	{
		return sendRequest("logout", "session_id", user.getSessionId());
	}
	
	public String addChannelToFavorites(ChannelDTO channel, UserDTO user)
	{
		return sendRequest("favorites/add", "session_id", user.getSessionId(), "channel_id", channel.getId());
	}
	
	public String removeChannelFromFavorites(ChannelDTO channel, UserDTO user)
	{
		return sendRequest("favorites/remove", "session_id", user.getSessionId(), "channel_id", channel.getId());
	}
	
	public String doUserKeepAlive(UserDTO user)
	{
		return sendRequest("keepalive", "session_id", user.getSessionId());
	}
	
	/**
	 * Returns true when the server's answer says "ok".
	 */
	public boolean isOk(String response)
	{
		return parse(response) != null;
	}
	
	/**
	 * Returns the answer when the server says "ok", else null.
	 */
	private JSONObject parse(String response)
	{
		if (response == null)
		{
			return null;
		}
		try
		{
			JSONObject answer = new JSONObject(response);
			return "ok".equals(answer.optString("status")) ? answer : null;
		}
		catch (JSONException e)
		{
			Log.i(tagAppClass, "parse():: Not an answer " + response);
			return null;
		}
	}
	
	/**
	 * Sends action with the given name and value pairs as its query, and returns the
	 * server's answer, or null when the server could not be reached.
	 */
	private String sendRequest(String action, String... nameValuePairs)
	{
		HttpURLConnection connection = null;
		try
		{
			StringBuilder address = new StringBuilder(GlobalSettings.getServerAddress()).append(action);
			for (int i = 0; i < nameValuePairs.length; i += 2)
			{
				address.append(i == 0 ? '?' : '&').append(nameValuePairs[i]).append('=')
						.append(URLEncoder.encode(nameValuePairs[i + 1], "UTF-8"));
			}
			Log.i(tagAppClass, "sendRequest():: Calling " + action);
			
			connection = (HttpURLConnection) new URL(address.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = (connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream();
			
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
			{
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		}
		catch (IOException e)
		{
			Log.i(tagAppClass, "sendRequest():: " + action + " failed: " + e);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
