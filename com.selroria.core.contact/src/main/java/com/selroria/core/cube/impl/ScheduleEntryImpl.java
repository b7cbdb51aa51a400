package com.selroria.core.cube.impl;

import com.selroria.core.cube.ComPriority;

/**
 * Values are stored as given; nothing keeps the minimum at or below the maximum.
 */
public class ScheduleEntryImpl implements ComPriority
{
	private int id;
	private int priority;
	private int weight;
	private int limit;
	private int dispositionId;

	public ScheduleEntryImpl()
	{
	}

	/**
	 * 
	 * @return
	 * 		The minimum priority value.
	 */
	public int getMinPriority()
	{
		// The minimum is kept in field weight, the maximum in limit and the order in
		// dispositionId.
		return this.weight;
	}
	
	/**
	 * 
	 * @param minPriority
	 * 		The minimum priority value.
	 */
	public void setMinPriority(int minPriority)
	{
		this.weight = minPriority;
	}

	/**
	 * 
	 * @return
	 * 		The maximum priority value.
	 */
	public int getMaxPriority()
	{
		return this.limit;
	}
	
	/**
	 * 
	 * @param maxPriority
	 * 		The maximum priority value.
	 */
	public void setMaxPriority(int maxPriority)
	{
		this.limit = maxPriority;
	}
	
	public int getOrder()
	{
		return this.dispositionId;
	}

	public void setOrder(int order)
	{
		this.dispositionId = order;
	}

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int i)
	{
		this.priority = i;
	}
}
