/*
 * Caches ComMetrics entries in an in-memory map loaded through a ComMetricsStorage2 handle, serves
 * lookups from copies of that map, and writes changes back before telling listeners. setStorage
 * must supply the handle before reload, getOrCreate, save or flush are used. Tracked entries
 * report edits through fireChange into pendingChanges. notifyPendingChanges then stores and sends
 * them as one ContactListing. The instance also subscribes to DeviceStorage and reloads on every
 * group change there.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.MemberGroup;
import com.selroria.core.cube.impl.ComMeansDataImpl;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.TrackedCubeElement;
import com.selroria.core.cube.storage.DeviceStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComMetricsStorage extends AbstractEventListenerRegistry implements DirtySet, com.selroria.core.cube.storage.ComMetricsStorage, CubeEventListener
{
	/**
	 * Orders only the copy returned by getAll; the find methods keep map insertion order.
	 */
	private static final Comparator comparator = new CubeKeyComparator();
	/**
	 * getOrCreate and save key this map by entry id. Access synchronizes on the map object itself,
	 * and reload swaps in a new map instead of refilling this one.
	 */
	private Map items  =  new LinkedHashMap();
	/**
	 * Events collected since the last notification; a new list replaces it instead of clearing it,
	 * so a listing already sent keeps its events.
	 */
	private List pendingChanges = new ArrayList();
	private ComMetricsStorage2 storage;

	public  ComMetricsStorage ()
	{
		// If DeviceStorage cannot be found, the error is only printed and the object is built
		// without the reload subscription.
		try {
			DeviceStorage deviceStorage  =  (DeviceStorage) StorageLocator.getStorage("DeviceStorage");
			deviceStorage. addListener(this);
		} catch (StorageException e) {
			e.printStackTrace();
		}
	}

	public Collection getAll()
	{
		ArrayList l =  new ArrayList (getItems());
		Collections.sort(l, comparator);
		return l;
	}

	/**
	 * An entry matches only when getDeviceId() is positive and equals the argument, so zero or a
	 * negative argument always yields an empty list.
	 */
	public Collection findByDeviceId (int deviceId ) {

		ArrayList l  =  new ArrayList ();
		Collection items  = getItems ();
		for (Iterator it = items.iterator(); it.hasNext();) {
			ComMetrics cm  =  (ComMetrics) it.next();
			if ( cm.getDeviceId() > 0  &&  cm.getDeviceId() ==  deviceId )  
				l. add(cm);
		}
		return l;
	}

	/**
	 * Matches on getLocationId() being positive and equal to the argument, so zero or a negative
	 * argument yields an empty list.
	 */
	public Collection findByLocationId (int locationId ) {
		ArrayList l  =  new ArrayList ();
		Collection items  = getItems ();
		for (Iterator it = items.iterator(); it.hasNext();) {
			ComMetrics cm  =  (ComMetrics) it.next();
			if ( cm.getLocationId() > 0  &&  cm.getLocationId() ==  locationId )  
				l. add(cm);
		}
		return l;
	}

	/**
	 * Matches on getFacetId() being positive and equal to the argument.
	 */
	public Collection findByFacetId(int facetId) 
	{
		ArrayList l  =  new ArrayList ();
		Collection items  = getItems ();
		for (Iterator it = items.iterator(); it.hasNext();) {
			ComMetrics cm  =  (ComMetrics) it.next();
			if ( cm.getFacetId() > 0  &&  cm.getFacetId() ==  facetId )  
				l. add(cm);
		}
		return l;
	}


	/**
	 * Matches on getChannelId() being positive and equal to the argument.
	 */
	public Collection findByChannelId(int channelId) 
	{
		ArrayList l  =  new ArrayList ();
		Collection items  = getItems ();
		for (Iterator it = items.iterator(); it.hasNext();) {
			ComMetrics cm  =  (ComMetrics) it.next();
			if ( cm.getChannelId() > 0  &&  cm.getChannelId() ==  channelId )  
				l. add(cm);
		}
		return l;	
	}

	/**
	 * Returns a copy of the map's values, taken while the lock is held.
	 */
	public Collection getItems ()
	{
		synchronized (this.items) {
			return new ArrayList(this.items.values());
		}
	}

	public ComMetrics getItemByLabel(String name) 
	{
		// Every label lookup first reloads from storage. A failing reload is only printed, and the
		// lookup then reads whatever map is current.
		try {
			reload ();
		} catch (StorageException e) {
			e.printStackTrace();
		}
		ComMetrics l  = null;
		synchronized (this.items) {
			l = (ComMetrics)this.items.get(name);
		}
		return l;
	}

	public ComMetrics getOrCreate(ComMeansDataImpl dataImpl) 
	{
		// Duplicates are found by id, not label: an id already cached throws before anything is
		// written.
		ComMetrics obj  = getById(dataImpl.getId ());
		if (obj != null )
			throw  new StorageException (MessageBundle.getString("Storage.DuplicateLabelName"));
		obj  = dataImpl ;
		try {
			// The row is inserted before the map changes, so a failed insert leaves the cache
			// untouched.
			storage.insert (dataImpl);
		} catch (SQLException e1) {
			throw  new StorageException (e1);
		}
		// The map holds the tracking wrapper, keyed by its id, while the plain dataImpl is
		// returned.
		TrackedCubeElement tracked  =   new TrackedCubeElement ( this , dataImpl, true);

		synchronized (this.items) {
			this.items.put(tracked.getId(), tracked);
		}
		return obj;
	}


	/**
	 * Deletes the entry. The row is removed by id, pending state is flushed, a TrackedCubeElement
	 * is detached from its element, and the id leaves the map. A failed removal throws before any
	 * of the later steps.
	 */
	public void save(ComMetrics obj) 
	{
		try {
			storage.remove (obj.getId());
		} catch (SQLException e2) 
		{
			e2.printStackTrace();
			throw  new StorageException (e2.getMessage());
		}		
		flush();
		TrackedCubeElement tracked  = null ; 
		if ( obj instanceof TrackedCubeElement) {
			tracked  =  (TrackedCubeElement) obj;
			tracked.setElement(null);
		}
		synchronized (this.items) {
			this.items.remove(obj.getId());
		}
	}

	/**
	 * The loader fills a fresh map. The old map is cleared and replaced only after loadAll
	 * returns, so an exception thrown during loading leaves this.items pointing at the old map.
	 */
	public void reload()
	{
		// The old map is handed to the loader beside the new one and cleared only after loadAll
		// succeeds.
		Map items  = this.items;
		LinkedHashMap rowsById  =  new LinkedHashMap ();
		ArrayList l =  new ArrayList ();

		try 
		{
			try {
				// A table creation failure is ignored so the load still runs.
				openStorage();
			}catch (SQLException ignore){}

			ComMetricsLoader loader  =  new ComMetricsLoader ( this , items,rowsById,l);
			storage.loadAll (loader);
			if (items  != null)
				synchronized (items) {
					items.clear();
				}
			this.items  = rowsById;
		} catch (SQLException e1) 
		{
			throw  new StorageException (MessageBundle.getString("Storage.IOExceptionReading"));
		} catch (ParseException e1) {
			throw  new StorageException (MessageBundle.getString("Storage.ParseException"));
		}
		return ;
	}

	private void openStorage() throws SQLException {
		storage.createTables ();
	} 

	public void store() 
	{
		flush ();
	}

	public void flush() 
	{
		try {
			// This object is passed as the dirty set. An SQLException becomes a StorageException
			// with only the localized message, dropping the cause.
			storage. updateAll ( this );
		} catch (SQLException e) {
			throw  new StorageException (MessageBundle.getString("Storage.IOExceptionWriting"));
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
	 * Each change is stored and sent at once, so a listing normally holds just this event. A
	 * storage failure propagates to whoever made the change.
	 */
	public void recordChange(ComMetrics element, ChangeType changeType) 
	{
		pendingChanges.add(new com.selroria.core.cube.impl.EntryChangeEvent(element,changeType));
		notifyPendingChanges(null);
	}

	public void recordCollectionChange(CubeObject entity, Collection changedEntries) 
	{
		com.selroria.core.cube.CubeBinding binding  = new com.selroria.core.cube.impl.EntryChangeEvent(entity, ChangeType.ITEMS_CHANGED);
		binding.setMembers(changedEntries);
		pendingChanges.add(binding);
		notifyPendingChanges(null);		
	}

	/**
	 * Storing comes first; a storage failure discards the pending changes and is passed to the
	 * caller without telling listeners. A null source becomes "Manual".
	 */
	private void notifyPendingChanges(String source)
	{
		if (pendingChanges == null || pendingChanges.isEmpty())
			return;

		try {
			store();
		} catch (StorageException e) 
		{
			pendingChanges = new ArrayList();
			throw e;
		}

		if (source == null) {
			source = "Manual";
		}

		ContactListing listing = new ContactListing (pendingChanges,source);

		ComMetricsListenerNotifier notifier =  new ComMetricsListenerNotifier ( this ,listing);
		notifyListeners(notifier);

		pendingChanges  =  new ArrayList ();		
	}

	public String getStorageName() {
		return "ComMetricsStorage";
	}

	public void setStorage(StorageHandle storageHandle) {
		// A handle that is not a ComMetricsStorage2 fails here with ClassCastException.
		storage  =  (ComMetricsStorage2) storageHandle;
	}

	public void fireChange(CubeObject changedObject, ChangeType changeType) 
	{
		// the TrackedCubeElement entries report their changes here
		recordChange((ComMetrics) changedObject, changeType);
	}

	public StorageTask createTransaction(String storageName) {
		return  null ;
	}

	public Collection getAllItems() {
		return getItems ();
	}

	/**
	 * Linear scan over a copy of the values that returns the first entry with the id, or null.
	 */
	public ComMetrics getById(int id) 
	{
		ComMetrics instance = null;
		Collection items  = getItems ();

		for (Iterator it = items.iterator(); it.hasNext();) {
			ComMetrics cm  =  (ComMetrics) it.next ();
			if ( id ==  cm.getId() ) {
				instance = cm;
				break;
			}
		}
		return instance;
	}

	/**
	 * Any DeviceStorage group change triggers a full reload. A reload failure is printed, not
	 * passed back to the notifying storage.
	 */
	public void onGroupChanged(MemberGroup changedGroup) {
		try {
			reload ();
		} catch (StorageException e) {
			e.printStackTrace();
		}
	}
}
