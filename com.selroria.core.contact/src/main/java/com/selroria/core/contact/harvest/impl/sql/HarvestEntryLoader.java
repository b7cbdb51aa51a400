/*
 * Receives each row the backend loads and builds the id-keyed wrapper map for a reload. A row
 * whose id was already cached reuses the old wrapper; any other row gets a new wrapper. Every
 * result goes into newEntries.
 */
package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.contact.harvest.impl.HarvestEntryData;
import com.selroria.core.contact.harvest.impl.HarvestEntryWrapper;

import java.util.concurrent.ConcurrentHashMap;

class HarvestEntryLoader implements MetricsSink
{
	final SqlHarvestStorage storage;
	private final ConcurrentHashMap oldEntries;
	private final ConcurrentHashMap newEntries;

	HarvestEntryLoader(SqlHarvestStorage storage, ConcurrentHashMap oldEntries, ConcurrentHashMap newEntries)
	{
		this.storage = storage;
		this.oldEntries = oldEntries;
		this.newEntries = newEntries;
	}

	public void load(HarvestEntryData row)
	{
		final int id = row.getId();

		final HarvestEntryWrapper oldEntry = oldEntries == null ? null
				: (HarvestEntryWrapper) oldEntries.get(new Integer(id));

		HarvestEntryWrapper entry;
		if (oldEntry == null)
		{
			// The flag is true only when a previous map exists, so the first load, with oldEntries
			// null, creates wrappers without firing ADDED, while a later reload reports each new
			// id as ADDED.
			entry = new HarvestEntryWrapper(storage, row, oldEntries != null);
		}
		else
		{
			entry = oldEntry;
			entry.setEntry(row);
		}
		// Cleared after setEntry, whose CHANGED event marks the wrapper dirty, because loaded rows
		// already match the database.
		entry.setDirty(false);
		// The key is the row id; reload then treats old ids missing from this map as removed.
		newEntries.put(id, entry);
	}

	public void accept(Object data)
	{
		load((HarvestEntryData) data);
	}
}
