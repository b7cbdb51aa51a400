/*
 * Keeps an in-memory map of harvest entry wrappers keyed by row id, backed by a StorageBackend
 * that inserts, removes, loads all rows and writes dirty entries. Wrappers report each add, change
 * or removal through entryChanged, which queues the change, marks the wrapper dirty and asks
 * notifyChanges to deliver it. notifyChanges holds the queue while any PendingChangeTask is
 * registered in activeTasks; otherwise it sends everything queued as one batch, then detaches
 * removed wrappers. The map stays null until reload first runs, so reload must come before the
 * other entry methods.
 */
package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.ContactStatus;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.contact.harvest.HarvestListener;
import com.selroria.core.contact.harvest.HarvestStorage;
import com.selroria.core.contact.harvest.IHarvestEntry;
import com.selroria.core.contact.harvest.impl.HarvestEntryData;
import com.selroria.core.contact.harvest.impl.HarvestEntryWrapper;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SqlHarvestStorage extends AbstractEventListenerRegistry implements DirtySet, HarvestStorage
{
	private static final Logger logger = Logger.getLogger(SqlHarvestStorage.class);
	/**
	 * Integer row id to HarvestEntryWrapper; reload replaces it with a freshly built map instead
	 * of editing it in place.
	 */
	private ConcurrentHashMap entries;

	private static final boolean RELOAD_FLAG = false;
	private StorageBackend backend;

	/**
	 * HarvestItemImpl changes not yet delivered, guarded by this collection's own monitor.
	 */
	private final Collection pendingChanges = new LinkedList();
	/**
	 * Open PendingChangeTask instances; the tasks add and remove themselves, always under this
	 * collection's monitor.
	 */
	final Collection activeTasks = new ArrayList();


	public SqlHarvestStorage(StorageBackend backend)
	{
		this.backend = backend;
	}
	
	/**
	 * Leaves the backend null until setStorage supplies one.
	 */
	public SqlHarvestStorage()
	{
		this(null);
	}

	/**
	 * Inserts before caching, so a failed insert throws StorageException with nothing cached or
	 * announced. The entry must be a HarvestEntryData, or the cast throws.
	 */
	public HarvestEntry addEntry(HarvestEntry entry)
	{
		try
		{
			backend.insert((HarvestEntryData) entry);
		}
		catch (SQLException exc)
		{
			throw new StorageException(exc);
		}
		final HarvestEntryWrapper wrapper =
			new HarvestEntryWrapper(this, (HarvestEntryData) entry, true);

		// The put follows the ADDED event, which reaches listeners at once if no task is open, so
		// a listener looking the entry up during that call will not find it.
		entries.put(new Integer(wrapper.getId()), wrapper);
		
		return wrapper;
	}

	/**
	 * Iterates a snapshot so removeEntry may change the map mid-loop. An entry is returned only if
	 * its contact exists, is not DELETED and is not marked for removal; otherwise it is removed
	 * from backend and cache, so this read can delete rows and fire REMOVED.
	 */
	public Collection getAllEntries()
	{
		Collection returnList = new ArrayList();
		Collection copyOfEntries = new ArrayList(entries.values());
		
		for (Iterator iterator = copyOfEntries.iterator(); iterator.hasNext();)
		{
			HarvestEntry currentEntry = (HarvestEntry) iterator.next();
			Contact contact = ContactHelper.getContactQuery().getContactEntity(currentEntry.getContactId());

			if (contact != null && contact.getStatus() != ContactStatus.DELETED.getId())
			{
				if (contact.isMarkedForRemoval())
				{
					removeEntry(currentEntry);
				}
				else
				{
					returnList.add(currentEntry);
				}
			}
			else
			{
				removeEntry(currentEntry); // clean up 
			}
		}
		return returnList;
	}

	/**
	 * Filters getAllEntries, so it has the same pruning side effects; types are compared by
	 * identity.
	 */
	public Collection getEntriesByType(IHarvestEntry.HarvestType type)
	{
  	    ArrayList returnValues = new ArrayList();

		for (Iterator iterator = getAllEntries().iterator(); iterator.hasNext();)
		{
			HarvestEntry entry = (HarvestEntry) iterator.next();
			if (entry != null &&
			    entry.getHarvestType() == type)
			{
				returnValues.add(entry);
			}
		}

		return returnValues;
	}

	public int countByType(IHarvestEntry.HarvestType type)
	{
		return getEntriesByType(type).size();
	}

	/**
	 * Scans the cache without contact checks and returns the first match in ConcurrentHashMap
	 * order, which is unspecified when two entries share a contact id.
	 */
	public HarvestEntry getEntryByContactId(int contactId)
	{
		HarvestEntry hitEntry = null;
		for (Iterator iterator = entries.values().iterator(); iterator.hasNext();)
		{
			HarvestEntry entry = (HarvestEntry) iterator.next();
			if (entry != null &&
			    entry.getContactId() == contactId)
			{
				hitEntry = entry;
				break;
			}
		}

		return hitEntry;
	}


	/**
	 * Checks only the first entry found for the contact; for example, with a stored CANDIDATE for
	 * contact 7, an entry for contact 7 of any other type gives false.
	 */
	public boolean containsEntry(HarvestEntry entry)
	{
		boolean doesContain = false;
		HarvestEntry result = getEntryByContactId(entry.getContactId());
		if (result != null &&
			result.getHarvestType() == entry.getHarvestType())
		{
			doesContain = true;
		}

		return doesContain;
	}


	/**
	 * The backend removes by contact id and the cache by row id; the entry must be a
	 * HarvestEntryWrapper.
	 */
	public void removeEntry(HarvestEntry entry)
	{
		if (entry == null)
		{
			return;
		}

		try
		{
			backend.remove(entry.getContactId());
		}
		catch (SQLException e)
		{
			logger.error(e);
			throw new StorageException(e.getMessage());
		}

		HarvestEntryWrapper wrapper = (HarvestEntryWrapper) entry;
		entries.remove(new Integer(entry.getId()));
	    // Fires REMOVED and flags the wrapper as being removed; its row is dropped only by
	    // setDeleted after notifyChanges delivers the event.
	    wrapper.setEntry(null);
		
		flush();
	}

	/**
	 * Rebuilds the cache from the database. The external task holds back listener events until
	 * close, so the whole reload reaches listeners as one batch.
	 */
	public void reload()
	{
		// The old map, or null on the first load, which the loader uses to decide between reusing
		// wrappers and silent creation.
		final ConcurrentHashMap entries = this.entries;
		final ConcurrentHashMap newEntries = new ConcurrentHashMap();
		final ExternalChangeTask task = startExternalChange();
		try
		{
			try
			{
				// A failure to initialize is swallowed, and loadAll still runs.
				initializeBackend();
			}
			catch (SQLException e)
			{
				// ignored
			}

			backend.loadAll(new HarvestEntryLoader(this, entries, newEntries));
			
			
			// Old ids not loaded again get setEntry(null), which queues REMOVED; for example,
			// cached ids {1,2,3} with loaded {1,3} remove wrapper 2.
			if (entries != null)
			{
				for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext();)
				{
					Map.Entry entryMap = (Map.Entry) iterator.next();
					if (!newEntries.containsKey(entryMap.getKey()))
					{
						((HarvestEntryWrapper) entryMap.getValue()).setEntry(null);
					}
				}
				entries.clear();
			}

			// Published only after loading succeeds; on an exception the field keeps the previous
			// map.
			this.entries = newEntries;
		}
		catch (SQLException e)
		{
			throw new StorageException(MessageBundle.getString("Storage.IOExceptionReading"));
		}
		catch (ParseException exception)
		{
			throw new StorageException(MessageBundle.getString("Storage.ParseException"));
		}
		finally
		{
			// Unregisters the task so notifyChanges delivers everything queued during the reload,
			// even after a failure.
			task.close();
		}
	}

	private void initializeBackend() throws SQLException
	{
		backend.createTables();
	}

	public void store()
	{
		// no operation
	}

	/**
	 * Passes this storage to updateAll as the DirtySet whose getItems supplies the dirty entries.
	 */
	public void flush()
	{
		try
		{
			backend.updateAll(this);
		}
		catch (SQLException ex)
		{
			throw new StorageException(MessageBundle.getString("Storage.IOExceptionWriting"));
		}
	}

	/**
	 * Clears each flag as it collects the entry, so a second call straight after returns nothing
	 * new.
	 */
	public Collection getItems()
	{
		final Collection modifiedHarvestEntries = new ArrayList();
		for (Iterator i = new ArrayList(entries.values()).iterator(); i.hasNext();)
		{
			HarvestEntry harvestEntry = (HarvestEntry) i.next();
			if (harvestEntry.isDirty())
			{
				modifiedHarvestEntries.add(harvestEntry);
				harvestEntry.setDirty(false);
			}
		}
		return modifiedHarvestEntries;
	}


	public void addChangeListener(HarvestListener l)
	{
		addListener(l);
	}

	public void removeChangeListener(HarvestListener l)
	{
		removeListener(l);
	}

	public void entryChanged(HarvestEntryWrapper entry, ChangeType changeType)
	{
		synchronized (pendingChanges)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("[SQLBasedHarvestEntryStorage/HarvestEntryChanged] adding change to " + pendingChanges);
			}
			pendingChanges.add(new HarvestItemImpl(entry, changeType));
		}
		// Also runs for REMOVED, so every reported change leaves the wrapper dirty for the next
		// flush.
		entry.setDirty(true);

		// notify changes to harvest listeners.
		notifyChanges(null);
	}


	/**
	 * The task is registered on construction; until it is closed, no queued event is delivered.
	 */
	public StorageTask createTransaction(String label)
	{
		return new PendingChangeTask(this, label);
	}

	private ExternalChangeTask startExternalChange()
	{
		return new ExternalChangeTask(this);
	}

	/**
	 * True while an ExternalChangeTask is registered; notifyChanges itself checks for any task.
	 */
	private boolean hasBlockingTask()
	{
		synchronized (activeTasks)
		{
			for (Iterator iterator = activeTasks.iterator(); iterator.hasNext();)
			{
				if (iterator.next() instanceof ExternalChangeTask)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Delivers all queued changes as one batch, and only when no task is open, so the last task to
	 * close delivers everything. The queue is drained under its lock, so listeners run without
	 * that lock.
	 */
	final void notifyChanges(String label)
	{
		synchronized (activeTasks)
		{
			// Any open task postpones delivery; the last task's close retries it.
			if (!activeTasks.isEmpty())
			{
				return;
			}
		}
		final Collection changes;
		synchronized (pendingChanges)
		{
			if (pendingChanges.isEmpty())
			{
				return;
			}
			// Copied and cleared under the lock, so changes queued by listeners during delivery
			// form the next batch.
			changes = new ArrayList(pendingChanges);
			pendingChanges.clear();
		}

		try
		{
			store();
		}
		catch (StorageException exception)
		{
			;
		}

		// Calls from entryChanged pass null and get the label Manual.
		if ( label == null )
		{
			label = "Manual";
		}

		final HarvestBatchImpl batch = new HarvestBatchImpl(changes, label);
		notifyListeners(new HarvestNotifier(this, batch));
		// REMOVED wrappers are detached only after every listener has seen the batch, so listeners
		// can still read the old row through them.
		for (Iterator iterator = changes.iterator(); iterator.hasNext();)
		{
			final HarvestItemImpl harvestEntryChange = (HarvestItemImpl) iterator.next();
			if (harvestEntryChange.getChangeType() == ChangeType.REMOVED)
			{
				harvestEntryChange.getHarvest().setDeleted();
			}
		}

	}

	/**
	 * The three IGNORE_ALWAYS types are always ignored; the three IGNORE_PERIOD types only while
	 * now is strictly before getIgnoreUntil, so at exactly T + 2,419,200,000 ignoring has ended.
	 * No entry, or any other type, is not ignored.
	 */
	public boolean isIgnored(int contactId)
	{
		long currentDate = Calendar.getInstance().getTimeInMillis();

		HarvestEntry entry = getEntryByContactId(contactId);
		boolean result = false;

		if ( entry == null)
		{
			result = false;
		}
		else if (entry.getHarvestType() == IHarvestEntry.HarvestType.ADVERTISEMENT_IGNORE_ALWAYS)
		{
			result = true;
		}
		else if (entry.getHarvestType() == IHarvestEntry.HarvestType.INVITATION_IGNORE_ALWAYS)
		{
			result = true;
		}
		else if (entry.getHarvestType() == IHarvestEntry.HarvestType.CONFIRMATION_IGNORE_ALWAYS)
		{
			result = true;
		}
		else if (entry.getHarvestType() == IHarvestEntry.HarvestType.ADVERTISEMENT_IGNORE_PERIOD &&
		         currentDate < entry.getIgnoreUntil())
		{
			result = true;
		}
		else if (entry.getHarvestType() == IHarvestEntry.HarvestType.INVITATION_IGNORE_PERIOD &&
		         currentDate < entry.getIgnoreUntil())
		{
			result = true;
		}
		else if (entry.getHarvestType() == IHarvestEntry.HarvestType.CONFIRMATION_IGNORE_PERIOD &&
		         currentDate < entry.getIgnoreUntil())
		{
			result = true;
		}

		return result;
	}

	public Collection getIgnoredContactIds()
	{
		ArrayList ignoredEntries = new ArrayList();
		// Reads the cache without contact checks; since isIgnored uses the first entry for a
		// contact, two entries for one contact both follow it and the id is listed twice.
		for (Iterator iterator = entries.values().iterator(); iterator.hasNext();)
		{
			HarvestEntry entry = (HarvestEntry) iterator.next();
			if (isIgnored(entry.getContactId()))
			{
				ignoredEntries.add(new Integer(entry.getContactId()));
			}
		}

		return ignoredEntries;
	}

	
	

	public String getStorageName()
    {
		return STORAGE_NAME;
    }

	public void setStorage(StorageHandle handle)
    {
		// The handle must be a StorageBackend or the cast throws; it replaces any backend given to
		// the constructor.
		backend = (StorageBackend)handle;
    }
	
	
}
