package com.selroria.core.cube.impl;

import com.selroria.core.cube.Disposition;

/**
 * A disposition row as loaded from or written to the Disposition table: id, label and icon name.
 */
public class DispositionImpl implements Disposition
{
	private int id;
	private String label;
	private String iconName;

	public DispositionImpl(int id, String label)
	{
		this.id = id;
		this.label = label;
	}

	public String getIconName()
	{
		return iconName;
	}

	public void setIconName(String iconName)
	{
		this.iconName = iconName;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Equal when id, label and icon name are equal, so a reload that reads the same row again does
	 * not count as a change in DispositionEntry.setElement.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof DispositionImpl))
			return false;
		DispositionImpl other = (DispositionImpl) obj;
		return id == other.id
				&& (label == null ? other.label == null : label.equals(other.label))
				&& (iconName == null ? other.iconName == null : iconName.equals(other.iconName));
	}

	public int hashCode()
	{
		return id;
	}
}
