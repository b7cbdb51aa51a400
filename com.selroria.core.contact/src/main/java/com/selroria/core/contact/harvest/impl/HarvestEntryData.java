/*
 * Holds one harvest row as plain fields. LoadEntriesTask fills it from the database, and
 * SqlHarvestStorage.addEntry inserts it and wraps it in a HarvestEntryWrapper. Its setters only
 * store values; none of them marks the object dirty or fires an event.
 */
package com.selroria.core.contact.harvest.impl;

import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.contact.harvest.IHarvestEntry;

import java.util.Calendar;

public class HarvestEntryData implements HarvestEntry
{
	private int         id;
	private int         contactId;
	private IHarvestEntry.HarvestType harvestType;
	private long        ignoreUntil;
	/**
	 * This object's own flag; the wrapper keeps a separate one, and the wrappers in the storage
	 * map are what getItems checks.
	 */
	private boolean dirty;
	private String customData;


	public int getContactId()
	{
		return contactId;
	}

	public IHarvestEntry.HarvestType getHarvestType()
	{
		return harvestType;
	}

	public void setContactId(int contactId)
	{
		this.contactId = contactId;
	}

	public void setHarvestType(IHarvestEntry.HarvestType harvestType)
	{
		this.harvestType = harvestType;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Sets the end to now plus IGNORE_PERIOD_MS, which is 28×24×60×60×1000 = 2,419,200,000 ms, so
	 * an entry ignored at time T stays ignored while the clock is below T + 2,419,200,000.
	 */
	public void ignoreForPeriod()
	{
		setIgnoreUntil(Calendar.getInstance().getTimeInMillis() + IGNORE_PERIOD_MS);
	}

	public void setIgnoreUntil(long time)
	{
		this.ignoreUntil = time;
	}

	public long getIgnoreUntil()
	{
		return ignoreUntil;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public String getCustomData()
	{
		return customData;
	}

	public void setCustomData(String customData)
	{
		this.customData = customData;
	}
}
