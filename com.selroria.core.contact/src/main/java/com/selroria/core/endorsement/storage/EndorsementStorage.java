package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementHolder;
import com.selroria.core.endorsement.EndorsementListener;
import com.selroria.core.endorsement.impl.EndorsementImpl;
import com.selroria.core.endorsement.impl.EndorsementProxy;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @see Endorsement
 * @see EndorsementProxy
 */
public class EndorsementStorage extends AbstractEventListenerRegistry implements com.selroria.core.endorsement.EndorsementStorage {

	/**
	 * After the no-arg constructor this stays null until setStorage is called. Every database method
	 * dereferences it.
	 */
	private EndorsementTable table;
	/**
	 * notifyChange queues entries here. After each broadcast the list is replaced rather than
	 * cleared.
	 */
	private ArrayList pendingChanges;
	
	/**
	 * @param table the table used for persistence
	 */
	public EndorsementStorage(EndorsementTable table) {
		this.table = table;
		pendingChanges = new ArrayList();
	}
	
	/**
	 * Constructor
	 */
	public EndorsementStorage() {
		this(null);
	}

	/** Get the Endorsement for a given identifier
	 * @param id the identifier of the endorsement to retrieve.
	 * @return the Endorsement for a given identifier; it is left
	 * empty if the Endorsement is not found.
	 */
	public Endorsement getEndorsement(int id) {
		// A fresh object is returned even when no row matches, so the caller gets default field
		// values, not null.
		EndorsementImpl newEndorsementImpl = new EndorsementImpl();
		try {
			table.selectById(id, new EndorsementFiller(this, newEndorsementImpl));
		} catch (SQLException se) {
			throw new StorageException(se);
		}
		return newEndorsementImpl;
	}
	
	
	/**
	 * Returns the endorsement stored for the given ContactDetailItem.
	 * If no endorser was read for it the method returns null.
	 * @param id the ContactDetailItem id to search for
	 * @return Endorsement
	 */
	public Endorsement getEndorsementByContact(int id) {
		Endorsement newEndorsementImpl = new EndorsementImpl();
		try {
			// The filler takes the contact detail item from this id, not from the row.
			table.selectByContactDetailItem(id, 
					new EndorsementFillerById(this, newEndorsementImpl, id));
		} catch (SQLException se) {
			throw new StorageException(se);
		}
		
		// No endorser means no row was found.
		if (newEndorsementImpl.getContactIdentity() == null)
			return null;
		else
			return newEndorsementImpl;
	}

	/** Adds an endorsement to storage.
	 * This inserts the endorsement into the database.
	 * @param endorsement the endorsement to add to storage
	 * @return a proxy for the endorsement that was added to storage
	 * @throws StorageException if there is a database error
	 */
	public Endorsement addEndorsement(Endorsement endorsement) {
		try {
			// The insert sets the generated id on the passed endorsement before the proxy wraps
			// it.
			table.insert(endorsement);
		} catch (SQLException se) {
			throw new StorageException(se);
		}
		EndorsementProxy newEndorsementProxy = new EndorsementProxy(this, endorsement, true);
		return newEndorsementProxy;
	}
	
	/**
	 * Updates the endorsement in the database
	 * @param endorsement the Endorsement to update
	 */
	public void update(Endorsement endorsement) {
		try {
			table.update(endorsement);
		} catch (SQLException se) {
			throw new StorageException(se);
		}
	}

	/**
	 * Removes endorsement from storage.
	 * @param endorsement the endorsement to remove from storage
	 */
	public void removeEndorsement(Endorsement endorsement) {
		if (endorsement == null)
			return;
		try {
			// The row is removed first, then the keyset. A SQLException from the row delete is
			// rethrown before the keyset is touched.
			table.remove(endorsement.getId());
			if (endorsement.getCertificateInfo() != null) {
				KeysetStorage keysetStorage = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
				keysetStorage.removeKeyset(endorsement.getCertificateInfo());
			}
		} catch (SQLException se) {
			throw new StorageException(se.getMessage());
		}

		// Detach the proxy from the removed endorsement
		if (endorsement instanceof EndorsementProxy) {
			EndorsementProxy endorsementProxy = (EndorsementProxy) endorsement;
			endorsementProxy.setDelegate(null);
		}
	}
	
	/**
	 * Creates the needed persistence layer tables.
	 * This is called by the reload() method.
	 * @throws SQLException if there is a SQL error
	 */
	private void createTables() throws SQLException {
		table.createTables();
	}
	
	/**
	 * Changes are written to the database as they are made,
	 * so this explicit store implementation is a no-op.
	 */
	public void store() {
		// Intentional no-op	
	}
	
	/**
	 * Not supported; always returns null.
	 * @return StorageTask
	 */
	public StorageTask createTransaction(String description) {
		return null;
		
	}

	/**
	 * No-op.
	 */
	public void flush() {
		// Intentional no-op
	}
	
	/**
	 * Sets up the database tables.
	 */
	public void reload() {
		try {
			// createTables checks for the table first, so repeated reloads do not recreate it.
			createTables();
		} catch (SQLException se) {
			throw new StorageException(se);
		}
	}
	
	/** Adds a new listener to the registered list.
	 * @param newListener the new listener to add to the registered list of
	 * listeners.
	 */
	public void addEndorsementListener(EndorsementListener newListener) {
		addListener(newListener);
	}

	
	/**
	 * Remove a specific listener.
	 * @param listener the listener to remove from the registered list
	 */
	public void removeEndorsementListener(EndorsementListener listener) {
		removeListener(listener);
	}

	/**
	 * Notifies a change has been made.
	 * The change will be broadcast immediately.
	 * @param endorsement the endorsement that changed
	 * @param changeType the change type for the endorsement
	 */
	public void notifyChange(EndorsementProxy endorsement, ChangeType changeType) {
		// The broadcast follows at once, so the queue is empty again when this returns, unless a
		// listener throws.
		// A change made through the proxy is written to the database at once.
		if (changeType == ChangeType.CHANGED)
			update(endorsement);
		pendingChanges.add(new PendingChange(endorsement, changeType));
		endorsement.setDirty(true);
		
		// Notify listeners immediately
		notifyPendingChanges(null);
	}
	
	/**
	 * Notifies the pending changed information
	 * @param reason the reason for the change
	 */
	private void notifyPendingChanges(String reason) {
		if (pendingChanges == null || pendingChanges.isEmpty())
			return;

		// notifyChange always passes null, so its broadcasts carry the reason "Manual".
		if (reason == null)
			reason = "Manual";
		ChangeSet changes = new ChangeSet(pendingChanges, reason);
	
		notifyListeners(new ChangeNotifier(this, changes));
		// Removed endorsements are marked deleted once listeners have been told
		for (Iterator i = pendingChanges.iterator(); i.hasNext(); ) {
			EndorsementHolder changeItem = (EndorsementHolder) i.next();
			if (changeItem.getChangeKind() == ChangeType.REMOVED)
				changeItem.getStorage().setDeleted();
		}
		// This is a new list rather than clear(), because the ChangeSet just sent holds the old
		// list.
		pendingChanges = new ArrayList();
	}

	/**
	 * @return the name of this storage
	 */
	public String getStorageName() {
		return "EndorsementStorage";
	}
	
	/* (non-Javadoc)
	 * @see com.selroria.core.endorsement.EndorsementStorage#setStorage(com.selroria.common.storage.db.jdbc.StorageHandle)
	 */
	public void setStorage(StorageHandle table) {
		// Throws ClassCastException if the handle is not an EndorsementTable.
		this.table = (EndorsementTable)table;
	}
}
