package com.selroria.core.contact.harvest.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.harvest.ContactHarvestEntry;
import com.selroria.core.contact.harvest.HarvestStorage;
import com.selroria.core.contact.harvest.IHarvestEntry;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

/**
 * Live view of one harvest row held by the storage. Once the row is gone, reads return neutral
 * values (0, -1, null) and writes are logged and dropped.
 */
public class HarvestEntryWrapper implements ContactHarvestEntry
{
	private static final Logger                  logger        = Logger.getLogger(HarvestEntryWrapper.class);

	private HarvestEntryData wrappedEntry;

	// marked for removal flag: set when the removal is announced and reset
	// by setDeleted() once the listeners have been notified.
	private boolean                        myIsBeingRemoved;

	private final HarvestStorage storage;	
	private boolean dirty = false;


	/**
	 * When creation is true, ADDED is fired from inside the constructor, so the storage must
	 * already be able to take entryChanged calls.
	 */
	public HarvestEntryWrapper(HarvestStorage storage, HarvestEntryData entry, boolean creation)
	{
		this.wrappedEntry = entry;
		this.storage = storage;
		if (creation)
		{
			notifyCreated();
		}
	}

	/**
	 * Sets the underlying entry. Generates the relevant events.
	 * @param newEntry
	 */
	public void setEntry(HarvestEntryData newEntry)
	{
		// A null row means the row has vanished. REMOVED is queued, and the row stays readable
		// until setDeleted runs after the listeners have seen it.
		if (newEntry == null)
		{ // handle removal case
			notifyRemoved();
		}
		else
		{
			final HarvestEntryData oldRow = wrappedEntry;
			wrappedEntry = newEntry;

			// compares - notifies the listeners.
			if (!wrappedEntry.equals(oldRow))
			{
				// HarvestEntryData does not override equals, so any new row object counts as
				// different and fires CHANGED.
				notifyUpdated();
			}
		}
	}

	public HarvestEntryData getEntry()
	{
		return wrappedEntry;
	}

	public int getId()
	{
		if (wrappedEntry == null)
		{
			return 0;
		}

		return wrappedEntry.getId();
	}

	/**
	 * Returns whether this entry still exists in the harvest storage. 
	 */
	public boolean exists()
	{
		// False while a removal is being announced as well as after it, so setters refuse to write
		// during that window.
		if (wrappedEntry == null)
		{
			return false;
		}

		return !myIsBeingRemoved;
	}

	/**
	 * Called once listeners have received the REMOVED event. Dropping the row makes the getters
	 * return their neutral values.
	 */
	public void setDeleted()
	{
		wrappedEntry = null;
		myIsBeingRemoved = false;
	}

	/**
	 * Fires a notification that the underlying metadata item has been added
	 */
	private void notifyCreated()
	{
		// fire add event
		fireChange(ChangeType.ADDED);
	}

	/**
	 * Fires a notification that the underlying metadata item has been updated
	 */
	private void notifyUpdated()
	{
		// fire update event
		fireChange(ChangeType.CHANGED);
	}

	/**
	 * Fires a notification that the underlying metadata item has been removed
	 */
	private void notifyRemoved()
	{
		// fire remove event
		myIsBeingRemoved = true;
		fireChange(ChangeType.REMOVED);
	}

	/**
	 * Every event goes through the storage, which also marks this wrapper dirty.
	 */
	private void fireChange(ChangeType changeType)
	{
		storage.entryChanged(this, changeType);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public int getContactId()
	{
		if (wrappedEntry == null)
		{
			// With no row, -1 is returned here, while getId returns 0 in the same case.
			return -1;
		}
		return wrappedEntry.getContactId();
	}

	public IHarvestEntry.HarvestType getHarvestType()
	{
		if (wrappedEntry == null)
		{
			return null;
		}

		return wrappedEntry.getHarvestType();
	}

	public long getIgnoreUntil()
	{
		if (wrappedEntry == null)
		{
			return 0;
		}

		return wrappedEntry.getIgnoreUntil();
	}
	/**
	 * Writes the row without firing an event or marking it dirty. Only setHarvestType does both.
	 */
	public void setContactId(int contactId)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		wrappedEntry.setContactId(contactId);
	}

	public void setHarvestType(IHarvestEntry.HarvestType type)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		wrappedEntry.setHarvestType(type);
		// The CHANGED event also marks the entry dirty, so the next flush writes it.
		notifyUpdated();
	}

	public void ignoreForPeriod()
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		wrappedEntry.ignoreForPeriod();
	}

	public void setIgnoreUntil(long time)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		wrappedEntry.setIgnoreUntil(time);
	}

	public void setId(int id)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		wrappedEntry.setId(id);
	}

	public String getCustomData()
	{
		if (wrappedEntry == null)
		{
			return null;
		}
		return wrappedEntry.getCustomData();
	}

	public void setCustomData(String customData)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		wrappedEntry.setCustomData(customData);
	}
}
