package com.selroria.core.cube.storage2;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.DispositionImpl2;
import com.selroria.core.cube.impl.DispositionProxy;
import com.selroria.core.cube.impl.EntryChangeEvent;
import com.selroria.core.cube.storage.UbietyStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Caches Ubiety entries, the pairs of a location (Y) and a disposition (X), keyed by id, on top of
 * a StorageBackend. Each recorded change is stored, then sent to the registered cube listeners.
 */
public class UbietyStorage2 extends AbstractEventListenerRegistry implements DirtySet, UbietyStorage
{
	/**
	 * Stays null until the first reload, so reload must run before any lookup, insert or removal.
	 */
	private LinkedHashMap items;
	private StorageBackend storage;
	private List pendingChanges = new ArrayList();

	public UbietyStorage2(StorageBackend storage)
	{
		this.storage = storage;
	}

	/**
	 * Leaves the backend null. setStorage must supply it before storage is used.
	 */
	public UbietyStorage2()
	{
		this(null);
	}

	public Collection getAll()
	{
		return new ArrayList(this.items.values());
	}

	/**
	 * The ubieties at the given location.
	 */
	public Collection findByLocationId(int locationId)
	{
		ArrayList l = new ArrayList();
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			Ubiety u = (Ubiety) it.next();
			if (u.getY() == locationId)
				l.add(u);
		}
		return l;
	}

	/**
	 * The ubieties with the given disposition, the X of a ubiety.
	 */
	public Collection findByDeviceId(int deviceId)
	{
		ArrayList l = new ArrayList();
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			Ubiety u = (Ubiety) it.next();
			if (u.getX() == deviceId)
				l.add(u);
		}
		return l;
	}

	/**
	 * The first ubiety whose X equals device and whose Y equals location; null when there is none.
	 */
	public Ubiety findByLocationAndDevice(int device, int location)
	{
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			Ubiety u = (Ubiety) it.next();
			if (u.getX() == device && u.getY() == location)
				return u;
		}
		return null;
	}

	/**
	 * An id that is already cached is rejected before anything is written. The cache holds a
	 * DispositionProxy, while the caller gets back the given entry with its new id.
	 */
	public Ubiety getOrCreate(DispositionImpl2 entry)
	{
		if (getById(entry.getId()) != null)
			throw new StorageException(MessageBundle.getString("Storage.DuplicateLabelName"));
		try {
			storage.insert(entry);
		} catch (SQLException e) {
			throw new StorageException(e);
		}
		DispositionProxy proxy = new DispositionProxy(this, entry, true);
		this.items.put(Integer.valueOf(proxy.getId()), proxy);
		return entry;
	}

	/**
	 * Deletes the row by id, then flushes, then detaches a DispositionProxy from its delegate, then
	 * drops the cache entry.
	 */
	public void save(Ubiety ubiety)
	{
		try {
			storage.remove(ubiety.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new StorageException(e.getMessage());
		}
		flush();
		if (ubiety instanceof DispositionProxy)
			((DispositionProxy) ubiety).setDelegate(null);
		this.items.remove(Integer.valueOf(ubiety.getId()));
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
			storage.loadAll(new UbietyMerger(this, old, out));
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
	 * The proxies report their changes here.
	 */
	public void fireChange(CubeObject changedObject, ChangeType changeType)
	{
		recordChange((Ubiety) changedObject, changeType);
	}

	/**
	 * Each call queues one event and notifies at once, so every change goes out in its own
	 * listing.
	 */
	public void recordChange(Ubiety element, ChangeType changeType)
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
		notifyListeners(new CubeListenerNotifier(this, listing));

		pendingChanges = new ArrayList();
	}

	public String getStorageName()
	{
		return "UbietyStorage";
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
	 * Linear scan. Returns null when the id is absent.
	 */
	public Ubiety getById(int id)
	{
		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			Ubiety u = (Ubiety) it.next();
			if (id == u.getId())
				return u;
		}
		return null;
	}
}
