package com.selroria.core.cube.storage2;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.MemberGroup;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.EntryChangeEvent;
import com.selroria.core.cube.impl.ScheduleEntryImpl;
import com.selroria.core.cube.impl.TrackedCubeSlot;
import com.selroria.core.cube.storage.ComMetricsStorage;
import com.selroria.core.cube.storage.ComPriorityStorage;
import com.selroria.core.cube.storage.DeviceStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Caches ComPriority entries keyed by id, on top of a StorageBackend. A priority ties an audience
 * (min priority), a disposition (order) and a ComMetrics entry (max priority) to a priority value.
 * Each recorded change is stored, then sent to the registered cube listeners.
 */
public class ComPriorityStorageImpl extends AbstractEventListenerRegistry implements DirtySet, ComPriorityStorage, CubeEventListener
{
	/**
	 * Stays null until the first reload, so reload must run before any lookup, insert or removal.
	 */
	private LinkedHashMap items;
	private StorageBackend storage;
	private List pendingChanges = new ArrayList();
	private ComMetricsStorage comMetricsStorage;

	/**
	 * Registers as a listener on DeviceStorage, as ComMetricsStorage does: deleting a device deletes
	 * its metrics rows and, through them, their priority rows, so device changes trigger a reload.
	 */
	public ComPriorityStorageImpl(StorageBackend storage)
	{
		this.storage = storage;
		try {
			((DeviceStorage) StorageLocator.getStorage("DeviceStorage")).addListener(this);
		} catch (StorageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the backend null. setStorage must supply it before storage is used.
	 */
	public ComPriorityStorageImpl()
	{
		this(null);
	}

	public Collection getAll()
	{
		return new ArrayList(this.items.values());
	}

	/**
	 * The priorities whose ComMetrics entry (the max priority) is at the given location. The
	 * ComMetricsStorage is looked up on first use; a priority whose entry is not found is skipped.
	 */
	public Collection findByLocationId(int locationId)
	{
		ArrayList l = new ArrayList();
		if (comMetricsStorage == null)
			comMetricsStorage = (ComMetricsStorage) StorageLocator.getStorage("ComMetricsStorage");
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			ComPriority p = (ComPriority) it.next();
			ComMetrics metrics = comMetricsStorage.getById(p.getMaxPriority());
			if (metrics != null && metrics.getLocationId() == locationId)
				l.add(p);
		}
		return l;
	}

	/**
	 * The priorities for the given disposition, kept as the order of a priority.
	 */
	public Collection findByDeviceId(int deviceId)
	{
		ArrayList l = new ArrayList();
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			ComPriority p = (ComPriority) it.next();
			if (p.getOrder() == deviceId)
				l.add(p);
		}
		return l;
	}

	/**
	 * An id that is already cached is rejected before anything is written. The cache holds a
	 * TrackedCubeSlot, while the caller gets back the given entry with its new id.
	 */
	public ComPriority getOrCreate(ScheduleEntryImpl entry)
	{
		if (getById(entry.getId()) != null)
			throw new StorageException(MessageBundle.getString("Storage.DuplicateLabelName"));
		try {
			storage.insert(entry);
		} catch (SQLException e) {
			throw new StorageException(e);
		}
		TrackedCubeSlot slot = new TrackedCubeSlot(this, entry, true);
		this.items.put(Integer.valueOf(slot.getId()), slot);
		return entry;
	}

	/**
	 * Deletes the row by id, then flushes, then detaches a TrackedCubeSlot from its element, then
	 * drops the cache entry.
	 */
	public void save(ComPriority priority)
	{
		try {
			storage.remove(priority.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new StorageException(e.getMessage());
		}
		flush();
		if (priority instanceof TrackedCubeSlot)
			((TrackedCubeSlot) priority).setElement(null);
		this.items.remove(Integer.valueOf(priority.getId()));
	}

	/**
	 * On the first call the merger gets a null old map. The old map is cleared and replaced only
	 * after the load returns.
	 */
	public void reload()
	{
		LinkedHashMap old = this.items;
		LinkedHashMap out = new LinkedHashMap();
		try
		{
			try {
				// A SQLException from creating the table is swallowed, and loading is still
				// attempted.
				storage.createTables();
			} catch (SQLException ignore) {}
			storage.loadAll(new ComPriorityMerger(this, old, out));
			if (old != null)
				old.clear();
			this.items = out;
		} catch (SQLException e) {
			throw new StorageException(MessageBundle.getString("Storage.IOExceptionReading"));
		} catch (ParseException e) {
			throw new StorageException(MessageBundle.getString("Storage.ParseException"));
		}
	}

	public void store()
	{
		flush();
	}

	public void flush()
	{
		try {
			storage.updateAll(this);
		} catch (SQLException e) {
			throw new StorageException(MessageBundle.getString("Storage.IOExceptionWriting"));
		}
	}

	public void addListener(CubeEventListener listener)
	{
		super.addListener(listener);
	}

	public void removeListener(CubeEventListener listener)
	{
		super.removeListener(listener);
	}

	/**
	 * The tracked slots report their changes here.
	 */
	public void fireChange(CubeObject changedObject, ChangeType changeType)
	{
		recordChange((ComPriority) changedObject, changeType);
	}

	/**
	 * Each call queues one event and notifies at once, so every change goes out in its own
	 * listing.
	 */
	public void recordChange(ComPriority element, ChangeType changeType)
	{
		pendingChanges.add(new EntryChangeEvent(element, changeType));
		notifyPendingChanges(null);
	}

	/**
	 * Storing comes first; a storage failure discards the pending changes and is passed to the
	 * caller without telling listeners. A null source becomes "Manual". A new list replaces the
	 * sent one.
	 */
	private void notifyPendingChanges(String source)
	{
		if (pendingChanges == null || pendingChanges.isEmpty())
			return;

		try {
			store();
		} catch (StorageException e) {
			pendingChanges = new ArrayList();
			throw e;
		}

		if (source == null) {
			source = "Manual";
		}

		ContactListing listing = new ContactListing(pendingChanges, source);
		notifyListeners(new ListenerNotifier(this, listing));

		pendingChanges = new ArrayList();
	}

	public String getStorageName()
	{
		return "ComPriorityStorage";
	}

	public void setStorage(StorageHandle storageHandle)
	{
		// The handle must also implement StorageBackend, otherwise this throws ClassCastException.
		storage = (StorageBackend) storageHandle;
	}

	/**
	 * There are no change scopes; this always returns null.
	 */
	public StorageTask createTransaction(String description)
	{
		return null;
	}

	public Collection getItems()
	{
		return new ArrayList(this.items.values());
	}

	/**
	 * A failed reload is printed, not rethrown.
	 */
	public void onGroupChanged(MemberGroup changedGroup)
	{
		try {
			reload();
		} catch (StorageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan. Returns null when the id is absent.
	 */
	public ComPriority getById(int id)
	{
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			ComPriority p = (ComPriority) it.next();
			if (id == p.getId())
				return p;
		}
		return null;
	}
}
