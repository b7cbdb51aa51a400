/*
 * Keeps an in-memory index of audiences keyed by lower-cased label, persists it through a
 * StorageBackend, and queues changes for listeners. Audiences are created or removed in the
 * backend first, and only then entered in or dropped from the map. Edits arrive through
 * fireChange, fireChanges and fireLabelChange, which take AudienceWrapper arguments. reload()
 * rebuilds the map from the backend, and flush() writes back the dirty audiences that getItems()
 * reports. notifyChanges delivers queued changes only while openTransactions is empty.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.audience.Audience;
import com.selroria.core.audience.AudienceChange;
import com.selroria.core.audience.AudienceListener;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.audience.impl.AudienceWrapper;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible for keeping track of all
 * <code>Audience</code> instances, and for coordinating
 * their postponed creation, modification, and removal.
 */
public class AudienceStorage extends AbstractEventListenerRegistry 
		implements DirtySet, com.selroria.core.audience.AudienceStorage {

	/**
	 * Keys are normalizeLabel results and values are the AudienceWrapper instances handed to
	 * callers. The map is first assigned in reload(), so reload() must run before any lookup.
	 */
	private LinkedHashMap/* <String, Audience> */audiencesByLabel;

	private static final boolean enabled = true;

	private StorageBackend backend = null;

	/**
	 * Queued AudienceChange entries waiting for delivery; enqueue and notifyChanges both lock on
	 * this collection.
	 */
	private final Collection pendingChanges = new LinkedList();

	/**
	 * Open scopes. While it holds any entry, notifyChanges delivers nothing; an
	 * ExternalChangeListener entry also makes store() skip writing.
	 */
	final Collection openTransactions = new ArrayList();

	private Comparator/* <Audience> */audienceComparator = new AudienceLabelComparator(
			this);

	public AudienceStorage(StorageBackend astore) {
		this.backend = astore;
	}

	/**
	 * Leaves backend null until setStorage supplies one.
	 */
	public AudienceStorage() {
		this(null);
	}

	/**
	 * Returns a <code>Collection</code> of all
	 * <code>Audience</code> instances. If no Audiences
	 * exist, an empty <code>Collection</code>is returned.
	 */
	public Collection/* <Audience> */getAudiences() {
		// Copies the values before sorting, so the result is ordered by AudienceLabelComparator
		// and later map changes do not affect it.
		ArrayList result = new ArrayList(audiencesByLabel.values());
		Collections.sort(result, audienceComparator);
		return result;
	}

	/**
	 * Returns the <code>Audience</code> instance with the
	 * given name, or <code>null</code> if there is none.
	 */
	public Audience getAudienceByName(String label) {
		// The lookup ignores case: "Friends" and "FRIENDS" both normalize to the key "friends".
		return (label == null) ? null : (Audience) audiencesByLabel
				.get(normalizeLabel(label));
	}

	public Audience getAudienceById(int id) {
		Audience result = null;
		// Linear scan in map insertion order; it returns the first audience whose id matches, or
		// null.
		Iterator i = audiencesByLabel.values().iterator();
		while (i.hasNext()) {
			Audience audience = (Audience) i.next();
			if (audience.getId() == id) {
				result = audience;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the <code>Audience</code> instance with the
	 * given name, creating one with that name if none exists.
	 */
	public Audience getAudienceByIdentity(String label) {
		Audience audience = getAudienceByName(label);
		if (audience == null) {
			// A missing audience is created with an empty entity name and contact detail item id
			// 0.
			audience = createAudience(label, "", 0);
		}
		return audience;
	}

	public Audience createAudience(String label, String entityName,
			int contactDetailItemId) {
		// The duplicate check uses the normalized label, so "Team" is rejected when "team" already
		// exists.
		if (getAudienceByName(label) != null) {
			throw new StorageException(MessageBundle
					.getString("Storage.DuplicateLabelName"));
		}
		AudienceImpl audienceImpl = new AudienceImpl();
		audienceImpl.setLabel(label);
		audienceImpl.setEntityName(entityName);
		audienceImpl.setContactDetailItemId(contactDetailItemId);
		try {
			// The map entry is added only after the backend insert succeeds, so a failed insert
			// leaves the map unchanged.
			backend.insert(audienceImpl);
		} catch (java.sql.SQLException sqlex) {
			throw new StorageException(sqlex);
		}
		AudienceWrapper wrapper = new AudienceWrapper(this, audienceImpl, true);
		audiencesByLabel.put(normalizeLabel(label), wrapper);
		return wrapper;
	}

	/** Removes the supplied Audience from storage. */
	public void removeAudience(Audience a) {
		// Deletes from the backend first; if that fails, the audience stays in the map and keeps
		// its delegate.
		try {
			backend.remove(a.getId());
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
			throw new StorageException(sqle.getMessage());
		}
		audiencesByLabel.remove(normalizeLabel(a.getLabel()));
		// The flush writes any audiences still marked dirty, and the wrapper is detached from its
		// delegate after that.
		flush();
		((AudienceWrapper) a).setDelegate(null);
	}

	/**
	 * Only re-keys the map. It reads the old key from audience.getLabel(), so it must run before
	 * the wrapper's label changes. Renaming "Team" to "TEAM" finds the audience itself as the
	 * conflict, which is allowed, and the entry is removed and put back under "team".
	 */
	public void fireLabelChange(AudienceWrapper audience, String newLabel) {
		Audience conflict = (Audience) audiencesByLabel
				.get(AudienceStorage.normalizeLabel(newLabel));
		if (conflict != null && !conflict.equals(audience)) {
			throw new StorageException(MessageBundle
					.getString("Storage.NAME_CONFLICT"));
		}
		String oldLabel = audience.getLabel();
		Audience existingMapping = (Audience) audiencesByLabel
				.get(normalizeLabel(oldLabel));
		assert (existingMapping == audience);
		audiencesByLabel.remove(normalizeLabel(oldLabel));
		audiencesByLabel.put(normalizeLabel(newLabel), audience);
	}

	/** Normalizes a label by making it all lower case. */
	static String normalizeLabel(String label) {
		// Uses the root locale. A null label throws NullPointerException.
		return label.toLowerCase(Locale.ROOT);
	}

	public void reload() {
		// If anything throws, audiencesByLabel still points at the previous map, because the swap
		// is the last step.
		LinkedHashMap oldAudiencesByLabel = this.audiencesByLabel;

		LinkedHashMap newAudiencesByLabel = new LinkedHashMap();

		ExternalChangeListener reloadTransaction = createSnapshotScope();
		try {
			try {
				// Errors from creating tables are ignored, and loading goes on against whatever
				// tables exist.
				refreshBackend();
			} catch (java.sql.SQLException sqle2) {
				// ignore it...
			}

			backend.loadAll(new AudienceCollector(this, oldAudiencesByLabel,
					newAudiencesByLabel));

			// Wrappers that were in the old map but are absent from the freshly loaded one lose
			// their delegate; then the old map is emptied.
			if (oldAudiencesByLabel != null) {
				Iterator i = oldAudiencesByLabel.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry e = (Map.Entry) i.next();
					if (!newAudiencesByLabel.containsKey(e.getKey())) {
						// Audience was removed!
						((AudienceWrapper) e.getValue()).setDelegate(null);
					}
				}
				oldAudiencesByLabel.clear();
			}

			audiencesByLabel = newAudiencesByLabel;
		} catch (java.sql.SQLException sqle) {
			throw new StorageException(MessageBundle
					.getString("Storage.SQLExceptionReading"));
		} catch (com.selroria.common.storage.ParseException spe) {
			throw new StorageException(MessageBundle
					.getString("Storage.ParseException"));
		} finally {
			// Runs on every path, including a failed load.
			reloadTransaction.close();
		}
	}

	private void refreshBackend() throws SQLException {
		backend.createTables();
	}

	public void store() {
		// The write is skipped while openTransactions holds an ExternalChangeListener.
		if (!hasSnapshotScope())
			flush();
	}

	public void flush() {
		try {
			// Passes this object as the DirtySet that the backend reads from.
			backend.updateAll(this);
		} catch (java.sql.SQLException sqle) {
			throw new StorageException(MessageBundle
					.getString("Storage.SQLExceptionWriting"));
		}
	}

	public Collection getItems() {
		Collection result = new ArrayList();
		Iterator i = audiencesByLabel.values().iterator();
		while (i.hasNext()) {
			Audience audience = (Audience) i.next();
			// Collecting an audience clears its dirty flag, so a second call returns only the
			// audiences marked dirty after the first.
			if (audience.isDirty()) {
				result.add(audience);
				audience.setDirty(false);
			}
		}
		return result;
	}

	public void addAudienceListener(AudienceListener al) {
		addListener(al);
	}

	public void removeAudienceListener(AudienceListener al) {
		removeListener(al);
	}

	/**
	 * Queues the change, marks the audience dirty for the next write, then tries delivery; the
	 * null source is reported as "Manual".
	 */
	public void fireChange(AudienceWrapper audience, ChangeType op) {
		enqueue(new AudienceMembershipImpl(audience, op));
		audience.setDirty(true);
		notifyChanges(null);
	}

	private void enqueue(AudienceMembershipImpl amimpl) {
		synchronized (pendingChanges) {
			pendingChanges.add(amimpl);
		}
	}

	/**
	 * Works like fireChange, but queues ITEMS_CHANGED with the given members attached.
	 */
	public void fireChanges(AudienceWrapper audience, Collection toAdd) {
		AudienceMembershipImpl amimpl = new AudienceMembershipImpl(audience,
				ChangeType.ITEMS_CHANGED);
		amimpl.addMembers(toAdd);
		enqueue(amimpl);
		audience.setDirty(true);
		notifyChanges(null);
	}

	public StorageTask createTransaction(String description) {
		return new ScopedChangeListener(this, description);
	}

	private ExternalChangeListener createSnapshotScope() {
		return new ExternalChangeListener(this);
	}

	private boolean hasSnapshotScope() {
		// Returns true when any open entry is an ExternalChangeListener.
		synchronized (openTransactions) {
			Iterator i = openTransactions.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof ExternalChangeListener)
					return true;
			}
			return false;
		}
	}

	/**
	 * Returns at once while a scope is open. The queue is copied and cleared under its lock, so
	 * changes queued during delivery wait for the next call. A failed store does not stop
	 * listeners from being told. REMOVED audiences are marked deleted only after listeners have
	 * seen the event.
	 */
	final void notifyChanges(String source) {
		synchronized (openTransactions) {
			if (!openTransactions.isEmpty())
				return;
		}
		Collection changeSet;
		synchronized (pendingChanges) {
			if (pendingChanges.isEmpty())
				return; // nothing to do...
			changeSet = new ArrayList(pendingChanges);
			pendingChanges.clear();
		}
		try {
			store();
		} catch (StorageException se) {
			// ignore it, we'll notify listeners anyhow...
		}
		if (source == null)
			source = "Manual";
		AudienceChangeEvent evt = new AudienceChangeEvent(changeSet,
				source);
		notifyListeners(new AudienceChangeNotifier(this, evt));
		Iterator i = changeSet.iterator();
		while (i.hasNext()) {
			AudienceChange change = (AudienceChange) i.next();
			// Only AudienceMembershipImpl entries give access to the AudienceImpl to mark as
			// deleted.
			if (change instanceof AudienceMembershipImpl) {
				// Dereference deleted Audiences
				if (change.getChangeType() == ChangeType.REMOVED) {
					AudienceMembershipImpl amimpl = (AudienceMembershipImpl) change;
					amimpl.getAudienceImpl().setDeleted();
				}
			}
		}
	}

	public String getStorageName() {
		return "AudienceStorage";
	}

	public void setStorage(StorageHandle handle) {
		// The handle must be a StorageBackend; any other type throws ClassCastException here.
		this.backend = (StorageBackend) handle;
	}

	/**
	 * Matches contacts by id rather than by equals. The break stops at the first match, so each
	 * audience appears at most once. Cost grows with the number of audiences times their contacts.
	 */
	public Collection getAudiencesContaining(Contact c) {
		Collection audiences = new ArrayList();
		Iterator i = audiencesByLabel.values().iterator();
		while (i.hasNext()) {
			Audience a = (Audience) i.next();
			Collection contacts = a.getAllContacts();
			Iterator j = contacts.iterator();
			while (j.hasNext()) {
				Contact contact = (Contact) j.next();
				if (contact.getId() == c.getId()) {
					audiences.add(a);
					break;
				}
			}
		}
		return audiences;
	}
}
