package com.selroria.core.cube.impl;

import com.selroria.core.cube.Pictured;
import com.selroria.core.model.IconDescriptor;

/**
 * A labelled entry with an icon, such as one of the fixed device types of the device storage.
 */
public class PicturedImpl implements Pictured
{
	private IconDescriptor icon;
	private String iconName;
	private int id;
	private String label;

	public PicturedImpl()
	{
	}

	public IconDescriptor getIcon()
	{
		return icon;
	}

	public void setIcon(IconDescriptor icon)
	{
		this.icon = icon;
	}

	public String getIconName()
	{
		return iconName;
	}

	public void setIconName(String name)
	{
		this.iconName = name;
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
}
