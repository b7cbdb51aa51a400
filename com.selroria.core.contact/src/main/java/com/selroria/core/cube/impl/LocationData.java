package com.selroria.core.cube.impl;

import com.selroria.core.cube.Location;

/**
 * A location row as loaded from or written to the Location table: id and label.
 */
public class LocationData implements Location
{
	private int id;
	private String label;

	public LocationData(int id, String label)
	{
		this.id = id;
		this.label = label;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String aLabel)
	{
		this.label = aLabel;
	}

	/**
	 * Equal when id and label are equal, so a reload that reads the same row again does not count
	 * as a change in LabelProxy.setDelegate.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof LocationData))
			return false;
		LocationData other = (LocationData) obj;
		return id == other.id
				&& (label == null ? other.label == null : label.equals(other.label));
	}

	public int hashCode()
	{
		return id;
	}
}
