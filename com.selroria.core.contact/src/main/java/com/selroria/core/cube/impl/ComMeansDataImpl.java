/*
 * Plain mutable holder for a means record's integer ids, with no checks or events; each setter
 * overwrites one field, its getter returns it, and unset fields read as 0.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.ComMetrics;

public class ComMeansDataImpl implements ComMetrics
{
	private int id;
	private int ubiety;
	private int channel;
	private int priority;
	private int location;
	private int rtp;
	
	public ComMeansDataImpl()
	{
		
	}

	/**
	 * Accessors are backed by fields with other names: the location id is in channel, device id in
	 * ubiety, facet id in rtp, channel id in priority and rtp in location.
	 */
	public int getLocationId()
	{
		return channel;
	}

	public void setLocationId(int locationId)
	{
		this.channel = locationId;
	}

	public int getDeviceId()
	{
		return ubiety;
	}

	public void setDeviceId(int deviceId)
	{
		this.ubiety = deviceId;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getFacetId()
	{
		return rtp;
	}

	@Override
	public void setFacetId(int facetId)
	{
		this.rtp = facetId;
	}

	@Override
	public int getChannelId()
	{
		return priority;
	}

	@Override
	public void setChannelId(int channelId)
	{
		this.priority = channelId;
	}

	@Override
	public int getRtp()
	{
		return location;
	}

	public void setRtp(int rtp)
	{
		this.location = rtp;
	}

}
