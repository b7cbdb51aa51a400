/*
 * Caches Location entries in a label-keyed map loaded through a StorageBackend, rejects duplicate
 * labels, writes changes through to the backend and reports them to listeners as one
 * ContactListing per notification. A backend must be set, by the constructor or setStorage, and
 * reload must have run before any lookup, because items starts out null. Entries are LabelProxy
 * wrappers whose changes arrive through fireChange.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.CubeBinding;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.LabelProxy;
import com.selroria.core.cube.impl.LocationData;
import com.selroria.core.cube.storage.LocationStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LocationStorage2 extends AbstractEventListenerRegistry implements DirtySet, LocationStorage
{
	/**
	 * Maps a label to its LabelProxy; reload replaces the whole map.
	 */
	private LinkedHashMap items;
	private StorageBackend  dao;
	private List pendingChanges = new ArrayList();

	public  LocationStorage2 (StorageBackend dao)
	{
		this.dao = dao;
	}

	public  LocationStorage2 ()
	{
		// Leaves dao null until setStorage supplies a backend.
		this ( null );
	}

	public Collection getAll()
	{
		return  new ArrayList (this.items.values());
	}

	public Location getItemByLabel(String label) 
	{
		return (Location)this.items.get(label);
	}

	public Location getOrCreate(LocationData ld) 
	{
		// The duplicate check is by label; an existing label throws before any insert.
		Location location  = getItemByLabel( ld.getLabel() );
		if (location != null )
			throw  new StorageException (MessageBundle.getString("Storage.DuplicateLabelName"));

		try {
			dao.insert(ld);
		} catch (SQLException e1) {
			throw  new StorageException (e1);
		}
		
		// The map stores the proxy under its label while the plain LocationData is returned.
		LabelProxy lp = new LabelProxy(this, ld, true);

		this.items.put(lp.getLabel(),lp);
		
		return ld;
	}

	/**
	 * Deletes the location. Its row is removed by id, pending state is flushed, a LabelProxy is
	 * detached from its delegate, and the label leaves the map. A failed removal throws before the
	 * later steps.
	 */
	public void save(Location location) 
	{
		try {
			dao.remove(location.getId());
		} catch (SQLException e2) {
			e2.printStackTrace();
			throw  new StorageException (e2.getMessage());
			
		}
		
		flush();
		LabelProxy ld  = null ; 
		if ( location instanceof LabelProxy) {
			ld  =  (LabelProxy) location;
			ld.setDelegate(null);
		}
		
		this.items.remove(location.getLabel());
	}

	public void reload()
	{
		// The old map is cleared and replaced only after loadAll succeeds, so a read or parse
		// failure keeps the previous contents.
		LinkedHashMap items  = this.items;
		LinkedHashMap out  =  new LinkedHashMap ();

		try 
		{
			try {
				// Table creation errors are ignored so the load itself still runs.
				openStorage();
			}catch (SQLException ignore){}
			// The merger receives the old map, which is null on the first reload, and fills out.
			LocationMerger merger = new LocationMerger(this,items,out);
			dao. loadAll(merger);
			if (items  != null)
				items.clear();
			this.items  = out;
		} catch (SQLException e1) 
		{
			throw  new StorageException (MessageBundle.getString("Storage.IOExceptionReading"));
		} catch (ParseException e1) {
			throw  new StorageException (MessageBundle.getString("Storage.ParseException"));
		}
		return ;
	}

	private void openStorage() throws SQLException {
		dao.createTables ();
	} 

	public void store() 
	{
		flush ();
	}

	public void flush() 
	{
		try {
			// Any SQLException becomes a StorageException with the localized writing message,
			// without the cause.
			dao. updateAll( this );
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
	 * The change is stored and sent at once, so it normally travels alone in its listing.
	 */
	public void recordChange(Location element, ChangeType changeType) 
	{
		pendingChanges.add(new com.selroria.core.cube.impl.EntryChangeEvent(element,changeType));
		notifyPendingChanges(null);
	}

	public void recordCollectionChange(CubeObject entity, Collection changedEntries) 
	{
		// A single ITEMS_CHANGED event carries all changed entries as its members.
		CubeBinding binding  = new com.selroria.core.cube.impl.EntryChangeEvent(entity, ChangeType.ITEMS_CHANGED);
		binding.setMembers(changedEntries);
		pendingChanges.add(binding);
		notifyPendingChanges(null);		
	}

	/**
	 * A storing failure discards the pending changes and is passed to the caller without telling
	 * listeners. Afterwards a fresh list replaces the one the listing was built on.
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

		LocationStorageListenerNotifier notifier =  new LocationStorageListenerNotifier ( this ,listing);
		notifyListeners(notifier);

		// Replacing the list rather than clearing it keeps the listing's events intact after
		// listeners were told.
		pendingChanges  =  new ArrayList ();		
	}

	public String getStorageName() {
		return "LocationStorage";
	}

	public void setStorage(StorageHandle storageHandle) {
		// A handle that is not a StorageBackend fails here with ClassCastException.
		dao  =  (StorageBackend) storageHandle;
	}

	public void fireChange(CubeObject changedObject, ChangeType changeType) 
	{
		// the LabelProxy entries report their changes here
		recordChange((Location) changedObject, changeType);
	}

	public StorageTask createTransaction(String storageName) {
		return  null ;
	}

	public Collection getItems() {
		return  new ArrayList (this.items.values());
	}

	/**
	 * Linear scan by id that returns the first match or null.
	 */
	public Location getById(int id) {
		Location instance = null;

		for (Iterator it = this.items.values().iterator(); it.hasNext();) {
			Location location  =  (Location) it.next ();
			if ( id ==  location.getId() ) {
				instance = location;
				break;
			}
			
		}
		return instance;
	}
}
