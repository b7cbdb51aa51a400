package com.selroria.core.contact.harvest;

import com.selroria.common.storage.Storable;
import com.selroria.core.contact.harvest.impl.HarvestEntryWrapper;
import com.selroria.core.model.ChangeType;

import java.util.Collection;

public interface HarvestStorage extends Storable
{
	public static final String STORAGE_NAME = "HarvestStorage";

	/**
	 * Returns a collection of all items in the harvest storage.
	 */
	public Collection getAllEntries();

	/**
	 * Returns all entries by type
	 */
	public Collection getEntriesByType(IHarvestEntry.HarvestType type);

	/**
	 * Counts exactly what getEntriesByType returns.
	 */
	public int countByType(IHarvestEntry.HarvestType type);

	public HarvestEntry getEntryByContactId(int contactId);
	
	/**
	 * Determines whether an entry for the same contact and with the same
	 * harvest type exists.
	 */
	public boolean containsEntry(HarvestEntry entry);

	/**
	 * Returns the entry the storage keeps, which may be a different object from the one passed in.
	 */
	public HarvestEntry addEntry(HarvestEntry entry);

	public void removeEntry(HarvestEntry entry);

	/**
	 * Adds a storage listener to this storage
	 * 
	 * @param l
	 *            the storage listener to add
	 */
	public void addChangeListener(HarvestListener l);

	/**
	 * Removes a storage listener from this storage
	 * 
	 * @param l
	 *            the storage listener to remove
	 */
	public void removeChangeListener(HarvestListener l);
	
	/**
	 * Called by wrappers when their entry is added, updated or removed. The storage queues the
	 * change for its listeners.
	 */
	public void entryChanged(HarvestEntryWrapper entry, ChangeType changeType);

	/**
	 * A collection of ID's that are ignored. This is a collection of Integers. 
	 */
	public Collection getIgnoredContactIds();

	/**
	 * True when the contact's entry is ignored always, or ignored for a period that has not yet
	 * ended.
	 */
	public boolean isIgnored(int contactId);
}
