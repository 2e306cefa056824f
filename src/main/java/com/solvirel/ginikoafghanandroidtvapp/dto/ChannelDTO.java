package com.solvirel.ginikoafghanandroidtvapp.dto;

/**
 *
 * This class holds one channel of the user's channel list: its id, name,
 * stream address and whether it is in the user's favorites.
 * 
 */

public class ChannelDTO
{

	private String id = null;
	private String name = null;
	private String streamUrl = null;
	private boolean favorite = false;
	
	public ChannelDTO(String id, String name, String streamUrl, boolean favorite)
	{
		this.id = id;
		this.name = name;
		this.streamUrl = streamUrl;
		this.favorite = favorite;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getStreamUrl()
	{
		return streamUrl;
	}
	
	public boolean isFavorite()
	{
		return favorite;
	}
	
	public void setFavorite(boolean isFavorite)
	{
		favorite = isFavorite;
	}
}
