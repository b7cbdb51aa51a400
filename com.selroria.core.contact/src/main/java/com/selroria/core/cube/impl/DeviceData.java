package com.selroria.core.cube.impl;

import com.selroria.core.cube.Device;

/**
 * A device row as loaded from or written to the device table: id, label and device type.
 */
public class DeviceData implements Device
{
	private int id;
	private String label;
	private int type;

	public DeviceData(int id, String label, int type)
	{
		this.id = id;
		this.label = label;
		this.type = type;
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

	public void setLabel(String label)
	{
		this.label = label;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int devtype)
	{
		this.type = devtype;
	}

	/**
	 * Equal when id, label and type are equal, so a reload that reads the same row again does not
	 * count as a change in DeviceEntry.setElement.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof DeviceData))
			return false;
		DeviceData other = (DeviceData) obj;
		return id == other.id && type == other.type
				&& (label == null ? other.label == null : label.equals(other.label));
	}

	public int hashCode()
	{
		return id;
	}
}
