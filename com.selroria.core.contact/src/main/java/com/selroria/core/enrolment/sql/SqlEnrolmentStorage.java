/*
 * Keeps an in-memory map of enrolments keyed by id over a StorageBackend, rebuilding it from the
 * database on reload and writing dirty entries back on flush. Enrolment objects report changes
 * through onEnrolmentChanged. These are queued and delivered to listeners as one event, but only
 * when no transaction is open. Contact removals and any identiset change trigger a full reload.
 * The map is null until reload has run, so reload must come before the lookup and create methods,
 * and a storage built without a backend needs setStorage first.
 */
package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactGroup;
import com.selroria.core.contact.ContactDetailsSource;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.EnrolmentChange;
import com.selroria.core.enrolment.EnrolmentListener;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.enrolment.publish.EnrolmentRecord;
import com.selroria.core.identiset.IdentisetInfo;
import com.selroria.core.identiset.IdentisetListener;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Enrolment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

public class SqlEnrolmentStorage extends AbstractEventListenerRegistry implements 
	DirtySet, ContactChangeListener, EnrolmentStorage, IdentisetListener {
	
	static final Logger logger = Logger.getLogger(SqlEnrolmentStorage.class);
	
	/**
	 * Maps Integer id to StoredEnrolment in load order and is replaced as a whole by each
	 * successful reload.
	 */
	private LinkedHashMap enrolments;
	private static final boolean verbose = false;
	private StorageBackend storage;
	
	/**
	 * Guarded by synchronizing on itself; filled by onEnrolmentChanged and drained by
	 * notifyEnrolmentsChanged.
	 */
	private final Collection pendingChanges = new LinkedList();
	
	// open transactions; change notifications are held back while any is open
	final Collection openTransactions = new ArrayList();

	// the storage is registered with the identiset storage only
	// when the first enrolment is created.
	private boolean firstUse = true;
	
	public SqlEnrolmentStorage( StorageBackend storage) {
		this.storage = storage;
		ContactHelper.getContactStorage().addContactChangeListener( this );
	}
	
	public SqlEnrolmentStorage() {
		this( null);
	}

	public Collection getEnrolments() {
		return enrolments.values();
	}

	public Collection getEnrolmentsByType(int type ) {
		ArrayList ret = new ArrayList();
		for( Iterator eIt = enrolments.values().iterator(); eIt.hasNext(); ) {
			Enrolment encl = (Enrolment) eIt.next();
			if( encl.getType() == type )
				ret.add( encl );
		}
		return ret;
	}

	/**
	 * Returns the cached object itself. With complete set, an enrolment lacking a keyset or
	 * description first has its details loaded by id. An id not in the map yields null without
	 * touching the database.
	 */
	public Enrolment getEnrolment(int id, boolean complete ) {
		StoredEnrolment e = (StoredEnrolment) enrolments.get( id );
		// load the missing details of the enrolment

		if( e != null && complete)
			if( e.getKeyset() == null || StringUtil.isNull( e.getDescription()) )
				try {
					storage.loadById( e.getId(), new EnrolmentDetailsCallback( this, e ));
				} catch( SQLException sqle ) {
					throw new StorageException( sqle );
				}

		return e;
	}

	public Enrolment createEnrolment(int type, String identity, boolean personal, String desc) {
		EnrolmentRecord r = new EnrolmentRecord( type, identity );
		r.setDescription( desc );
		r.setPersonal( personal );
		try {
			// The row is written before the record is wrapped and cached, so an SQLException
			// leaves the map unchanged.
			storage.insert( r );

		} catch( SQLException sqle ) {
			throw new StorageException( sqle );
		}
		StoredEnrolment encl = new StoredEnrolment( this, r, true );
		enrolments.put( new Integer( encl.getId() ), encl );

		if (firstUse) {
			ContactHelper.getIdentisetStorage().addIdentisetListener( this );
			firstUse = false;
		}
		return encl;
	}

	/**
	 * Delete an enrolment.
	 */
	public void removeEnrolment(Enrolment e) {
		if (e == null) return;
		
		StoredEnrolment se;
		try {
			// Looked up again with complete set so the keyset is loaded before removeKeyset uses
			// it; an id no longer cached ends the call.
			e = getEnrolment(e.getId(), true);
			if (e == null) return;
			storage.remove(e.getId());
		
			((KeysetStorage) StorageLocator.getStorage("KeysetStorage")).removeKeyset(
					e.getKeyset());
			
		} catch (SQLException se2) {
			logger.error(se2);
			// On failure the cache is left as it was and only the message is kept.
			throw new StorageException(se2.getMessage());
		}

		se = (StoredEnrolment) e;
		enrolments.remove(new Integer(e.getId()));
		// Detached from this storage before flush writes any other dirty enrolments.
		se.setOwner( null);
		flush();
	}


	public void reload() {
		LinkedHashMap oldMap = enrolments;
		LinkedHashMap newMap = new LinkedHashMap();
		ReadTransaction t = newReadTask();
		
		try {
			try {
				// Errors from table creation are ignored, so loading still runs against the
				// existing tables.
				loadStorage();
			} catch( SQLException exc ) {}
			
			storage.loadAll( new EnrolmentLoadCallback( this, oldMap, newMap ));

			// mark all enrolments which got lost as detached
			if( oldMap != null ) {
				// Old entries missing from the new load are detached: old ids 1,2,3 and new ids
				// 1,3 detach only 2. The old map is cleared and the new one installed only after
				// loadAll succeeds, so a failed load keeps the previous map.
				for( Iterator encIt = oldMap.entrySet().iterator(); encIt.hasNext(); ) {
					Map.Entry entry = (Map.Entry) encIt.next();
					if( newMap.containsKey( entry.getKey() ))
						continue;
					StoredEnrolment enc = (StoredEnrolment) entry.getValue();
					enc.setOwner( null );
				}
				oldMap.clear();
			}
			enrolments = newMap;

		} catch( SQLException e ) {
			// The cause is replaced by a bundled message; the read task is still closed in
			// finally.
			throw new StorageException( MessageBundle.getString( "Storage.IOExceptionReading" ));
			
		} catch( ParseException e ) {
			throw new StorageException( MessageBundle.getString( "Storage.ParseException" ));

		} finally {
			t.close();
		}
	
	}

	private void loadStorage() throws SQLException {
		storage.createTables();
	}
	

	public void store() {}	// NOP for this impl.
	
	public void flush() {
		try {
			storage.updateAll( this );
			
		} catch( SQLException e ) {
			throw new StorageException( MessageBundle.getString( "Storage.IOExceptionWriting" ));
		}
	}
	
	// implement DirtySet
	public Collection getItems() {
		Collection ret = new ArrayList();
		
		/*
		 *  clone is per shallow copy, so modifying the enrolments
		 *  themselves does not interfer with the iteration,
		 *  but adding or removing them does
		 */
		for( Iterator encIt = new ArrayList( enrolments.values() ).iterator(); encIt.hasNext(); ) {
			Enrolment enc = (Enrolment) encIt.next();
			if( enc.isDirty()) {
				// Only enrolments with a positive keyset id are returned and have their dirty flag
				// cleared. The rest stay dirty and are offered again on the next flush.
				if (enc.getKeysetId() > 0) {
					// Completed first so the keyset and description are present when written.
					enc = getEnrolment(enc.getId(), true);
					ret.add( enc );
					enc.setDirty( false );
				} else
					logger.debug("Enrolment with null keyset atemped to be flushed : " + enc.getIdentity());
			}
		}
		
		return ret;
	}

	public void addEnrolmentListener(EnrolmentListener listener) {
		addListener( listener );
	}

	public void removeEnrolmentListener(EnrolmentListener listener) {
		removeListener( listener );
	}

	/**
	 * Queues the change, marks the enrolment dirty and tries delivery at once under the name
	 * Manual, which happens only if no transaction is open.
	 */
	public void onEnrolmentChanged( StoredEnrolment encl, ChangeType eType ) {
		synchronized( pendingChanges ) {
			if (logger.isDebugEnabled()) {
				logger.debug("[SQLBasedEnrolmentStorage/EnrolmentChanged] adding change to " 
					+ pendingChanges );
			}
			pendingChanges.add( new EnrolmentChange( encl, eType ));
		}		
		encl.setDirty( true );
		notifyEnrolmentsChanged( null );
	}

	public StorageTask createTransaction(final String name) {
		return new EnrolmentTransaction(this, name);
	}
	
	private ReadTransaction newReadTask() {
		return new ReadTransaction(this);
	}
	
	/**
	 * True if any open transaction is a ReadTransaction; the check holds the openTransactions
	 * lock.
	 */
	private boolean hasActiveReadTask() {
		synchronized(openTransactions) {
			for (Iterator i = openTransactions.iterator(); i.hasNext();) 
				if (i.next() instanceof ReadTransaction) return true;
			
			return false;
		}
	}
	
	final void notifyEnrolmentsChanged( String transactionName ) {
		synchronized( openTransactions ) {
			// While any transaction is open, changes stay queued for a later call.
			if( !openTransactions.isEmpty())
				return;
		}

		Collection changes;
		synchronized( pendingChanges ) {
			if( pendingChanges.isEmpty() )
				return;
			// Copying and clearing under the lock means changes queued during delivery go to the
			// next round.
			changes = new ArrayList( pendingChanges );
			pendingChanges.clear();
		}
		
		try {
			// store is a no-op here, and its StorageException is ignored so listeners are still
			// told.
			store();
		} catch (StorageException e) {
		}
		
		if( transactionName == null ) {
			transactionName = "Manual";
		}

		EnrolmentsChangedEvent evt = new EnrolmentsChangedEvent( changes, transactionName );
		notifyListeners( new EnrolmentsChangedNotifier( this, evt ));

		/* cleanup */
		for( Iterator eIt = changes.iterator(); eIt.hasNext(); ) {
			EnrolmentChange c = (EnrolmentChange) eIt.next();

			// Removed enrolments are marked deleted only after listeners have seen the event.
			if( c.getChangeType() == ChangeType.REMOVED) {
				c.getEnrolment().setDeleted();
			}

		}
	}

	public String getStorageName() {
		return "EnrolmentStorage";
	}
	
	public void setStorage( StorageHandle handle ) {
		// The handle must be a StorageBackend, otherwise the cast throws ClassCastException.
		this.storage = (StorageBackend) handle;
	}

	/*
	 * This implements IdentisetListener
	 */
	public void onIdentisetChanged(IdentisetInfo set) {
		try {
			// Every identiset change causes a full reload; failures are logged, not thrown.
			reload();
		} catch (StorageException e) {
			logger.error("Unable to reload enrolments: " + e.getMessage());
		}
	}

	
	
	/*
	 * This implements ContactChangeListener
	 */
	public void contactChanged(ContactGroup event) {
		try {
			// Reloads at most once per event, on the first member whose detail item is REMOVED.
			for (Iterator i = event.getMembers().iterator(); i.hasNext(); ) {
				ContactDetailsSource source = (ContactDetailsSource) i.next();
				if (source.getDetailItem() == ChangeType.REMOVED) {
					reload();
					return;
				}
			}
		} catch (StorageException e) {
			logger.error("Unable to reload enrolments: " + e.getMessage());
		}
	}
}
