package com.solvirel.ginikoafghanandroidtvapp.dto;

/**
 *
 * This class holds the logged in user: the email and the session id that
 * the server gave at login.
 * 
 */

public class UserDTO
{

	private String email = null;
	private String sessionId = null;
	
	public UserDTO(String email, String sessionId)
	{
		this.email = email;
		this.sessionId = sessionId;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
}
