/*
 * Mutable Ubiety record that holds an id, a level exposed as Y, a disposition id exposed as X and
 * free text, and resolves an icon name by looking up the disposition id in storage.
 */
package com.selroria.core.cube.impl;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.cube.storage.DispositionStorage;

public class DispositionImpl2 implements Ubiety
{
	private int id;
	private int level;
	private int dispositionId;
	private String description;
	private DispositionStorage dispositionStorage;
	
	
	/**
	 * All three ids start at -1, so getIconName returns null until setX supplies a positive
	 * disposition id.
	 */
	public DispositionImpl2()
	{
		this(-1, -1, -1);
	}
 
	public DispositionImpl2(int id, int level, int dispositionId)
	{
		this.id = id;
		this.level = level;
		this.dispositionId = dispositionId;
	}

	public int getX()
	{
		return this.dispositionId;
	}
	
	/**
	 * The value set here is the id that getIconName looks up.
	 */
	public void setX(int dispositionId)
	{
		this.dispositionId = dispositionId;
	}
	
	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getY()
	{
		return this.level;
	}
	
	public void setY(int level)
	{
		this.level = level;
	}

	// Looks the icon up through the disposition storage, fetched lazily
	public String getIconName()
	{
		String iconName = null;
		// Ids of zero or below skip the lookup and return null; a StorageException is printed and
		// also yields null.
		if (this.dispositionId > 0)
		{
			try
			{
				if (null == this.dispositionStorage)
				{
					this.dispositionStorage = 
						(DispositionStorage) StorageLocator.getStorage("DispositionStorage");
				}
				iconName = this.dispositionStorage.getById(dispositionId).getIconName();
			} catch (StorageException e)
			{
				e.printStackTrace();
			}
		}
		return iconName;
	}
	
	public void setText(String text)
	{
		this.description = text;
	}

	public String getText()
	{
		return this.description;
	}

}
