/*
 * Mutable value object for one means entry (ids, channel, priority and a text identity), read and
 * written directly with no validation and no change events.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.IComMeans;

public class ComMeansImpl implements IComMeans
{
	private static final long serialVersionUID = -3362519074840430587L;
	private int id;
	/**
	 * Backs the device id, while rtp further down backs the facet id.
	 */
	private int ubiety;
	/**
	 * Stays null until setIdentity is called, so getIdentity can return null.
	 */
	private String identity;
	private int channel;
	private int priority;
	private int rtp;
	
	public int getChannel()
	{
		return channel;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getFacetId()
	{
		return rtp;
	}

	public void setFacetId(int facetId)
	{
		this.rtp = facetId;
	}

	public int getDeviceId()
	{
		return ubiety;
	}

	public void setDeviceId(int deviceId)
	{
		this.ubiety = deviceId;
	}

	public String getIdentity()
	{
		return identity;
	}

	public void setIdentity(String identity)
	{
		this.identity = identity;
	}

}
