package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetListener;
import com.selroria.core.identiset.impl.IdentisetImpl;
import com.selroria.core.identiset.impl.IdentisetProxy;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps track of all identisets, registered as "IdentisetStorage". The identisets are handed out
 * as IdentisetProxy instances keyed by label; the proxies report their changes here, which queues
 * them for the listeners and writes the changed identisets through the backend (IdentisetStorage
 * of this package). It is the DirtySet handed to the backend on flush.
 */
public class IdentisetStorage2 extends AbstractEventListenerRegistry
		implements DirtySet, com.selroria.core.identiset.IdentisetStorage {

	/**
	 * Keys are labels, values the IdentisetProxy instances handed out to callers. Stays null until
	 * the first reload(); each reload replaces the whole map.
	 */
	private LinkedHashMap identisetsByLabel;

	private StorageBackend backend;

	/**
	 * Guarded by its own monitor. Changes wait here until dispatchChanges can deliver them.
	 */
	private final Collection pendingChanges = new LinkedList();

	/**
	 * The proxies changed since the last write; guarded by its own monitor.
	 */
	private final Collection dirtyIdentisets = new LinkedHashSet();

	/**
	 * Open scopes; while any is open, changes are held back. An ExternalChange in it (a reload)
	 * also makes store skip writing.
	 */
	final Collection pendingTasks = new ArrayList();

	public IdentisetStorage2(StorageBackend backend) {
		this.backend = backend;
	}

	public IdentisetStorage2() {
		this(null);
	}

	/**
	 * A copy in label order.
	 */
	public Collection getAllIdentisets() {
		return new ArrayList(identisetsByLabel.values());
	}

	public Identiset findIdentiset(String label) {
		return (label == null) ? null : (Identiset) identisetsByLabel.get(label);
	}

	/**
	 * Linear scan; null when no identiset has that id.
	 */
	public Identiset findIdentisetById(int id) {
		for (Iterator i = identisetsByLabel.values().iterator(); i.hasNext();) {
			Identiset identiset = (Identiset) i.next();
			if (identiset.getId() == id) {
				return identiset;
			}
		}
		return null;
	}

	/**
	 * Inserts a new, empty identiset with the label, which must not be taken yet.
	 */
	public Identiset createIdentiset(String label) {
		if (findIdentiset(label) != null) {
			throw new StorageException(MessageBundle.getString("Storage.DuplicateLabelName"));
		}
		IdentisetImpl identiset = new IdentisetImpl();
		identiset.setLabelValue(label);
		try {
			// The insert sets the new id on the identiset before the proxy reports it as added.
			backend.insert(identiset);
		} catch (SQLException e) {
			throw new StorageException(e);
		}
		IdentisetProxy proxy = new IdentisetProxy(this, identiset, true);
		identisetsByLabel.put(label, proxy);
		return proxy;
	}

	/**
	 * Deletes the identiset and its item mappings; the proxy then reports it removed, which takes it
	 * out of the audiences that hold it.
	 */
	public void removeIdentiset(Identiset identiset) {
		try {
			backend.remove(identiset.getId());
		} catch (SQLException e) {
			throw new StorageException(e);
		}
		identisetsByLabel.remove(identiset.getLabel());
		((IdentisetProxy) identiset).setIdentiset(null);
	}

	/**
	 * Writes the identiset (label, attributes and items) now.
	 */
	public void saveIdentiset(Identiset identiset) {
		synchronized (dirtyIdentisets) {
			dirtyIdentisets.add(identiset);
		}
		flush();
	}

	public void addIdentisetListener(IdentisetListener listener) {
		addListener(listener);
	}

	public void removeIdentisetListener(IdentisetListener listener) {
		removeListener(listener);
	}

	/**
	 * Called by a proxy for each change: the change is queued for the listeners and, unless the
	 * identiset was removed, the identiset is marked for writing. The changes are delivered at once
	 * when no scope is open.
	 */
	public void addFacetItemForContact(IdentisetProxy proxy, ChangeType changeType, boolean contactChange) {
		synchronized (pendingChanges) {
			pendingChanges.add(new IdentisetChangeEntry(proxy, changeType, contactChange));
		}
		if (changeType != ChangeType.REMOVED) {
			synchronized (dirtyIdentisets) {
				dirtyIdentisets.add(proxy);
			}
		}
		dispatchChanges(null);
	}

	/**
	 * Called by a proxy before it takes a new label: the proxy is filed under the new label. A label
	 * held by another identiset is refused.
	 */
	public void addFacetItemQualified(IdentisetProxy proxy, String newLabel) {
		Identiset conflict = (Identiset) identisetsByLabel.get(newLabel);
		if (conflict != null && conflict != proxy) {
			throw new StorageException(MessageBundle.getString("Storage.NAME_CONFLICT"));
		}
		identisetsByLabel.remove(proxy.getLabel());
		identisetsByLabel.put(newLabel, proxy);
	}

	public StorageTask createTransaction(String description) {
		return new LabelledChange(this, description);
	}

	/**
	 * Returns at once while a scope is open; the changes stay queued for its close. Otherwise the
	 * queued changes are written and delivered as one IdentisetChangeInfo named after the scope
	 * ("Manual" for none), and removed identisets are marked deleted once listeners have seen them.
	 */
	final void dispatchChanges(String label) {
		synchronized (pendingTasks) {
			if (!pendingTasks.isEmpty())
				return;
		}
		Collection changes;
		synchronized (pendingChanges) {
			if (pendingChanges.isEmpty())
				return;
			changes = new ArrayList(pendingChanges);
			pendingChanges.clear();
		}
		try {
			store();
		} catch (StorageException e) {
			// the listeners are told anyhow
		}
		if (label == null)
			label = "Manual";
		notifyListeners(new IdentisetNotifier(this, new IdentisetChangeInfo(changes, label)));
		for (Iterator i = changes.iterator(); i.hasNext();) {
			IdentisetChangeEntry change = (IdentisetChangeEntry) i.next();
			if (change.getModel() == ChangeType.REMOVED) {
				change.getProxy().setDeleted();
			}
		}
	}

	public void reload() {
		LinkedHashMap oldIdentisets = identisetsByLabel;
		LinkedHashMap newIdentisets = new LinkedHashMap();

		ExternalChange reloadScope = new ExternalChange(this);
		try {
			try {
				backend.createTables();
			} catch (SQLException e) {
				// the load below reports what is missing
			}

			backend.loadAll(new IdentisetCollector(this, oldIdentisets, newIdentisets));

			if (oldIdentisets != null) {
				for (Iterator i = oldIdentisets.entrySet().iterator(); i.hasNext();) {
					Map.Entry e = (Map.Entry) i.next();
					// Identisets whose label is gone after the reload are reported removed.
					if (!newIdentisets.containsKey(e.getKey())) {
						((IdentisetProxy) e.getValue()).setIdentiset(null);
					}
				}
				oldIdentisets.clear();
			}
			identisetsByLabel = newIdentisets;
		} catch (SQLException e) {
			throw new StorageException(MessageBundle.getString("Storage.SQLExceptionReading"));
		} catch (ParseException e) {
			throw new StorageException(MessageBundle.getString("Storage.ParseException"));
		} finally {
			reloadScope.close();
		}
	}

	/**
	 * Writing is skipped while a reload is open.
	 */
	public void store() {
		if (!hasReloadScope())
			flush();
	}

	public void flush() {
		Collection marked;
		synchronized (dirtyIdentisets) {
			marked = new ArrayList(dirtyIdentisets);
		}
		try {
			backend.updateAll(this);
		} catch (SQLException e) {
			synchronized (dirtyIdentisets) {
				dirtyIdentisets.addAll(marked);
			}
			throw new StorageException(MessageBundle.getString("Storage.SQLExceptionWriting"));
		}
	}

	private boolean hasReloadScope() {
		synchronized (pendingTasks) {
			for (Iterator i = pendingTasks.iterator(); i.hasNext();) {
				if (i.next() instanceof ExternalChange)
					return true;
			}
			return false;
		}
	}

	/**
	 * The identisets to write: the changed ones that still exist. Taking them clears the marks.
	 */
	public Collection getItems() {
		Collection result = new ArrayList();
		synchronized (dirtyIdentisets) {
			for (Iterator i = dirtyIdentisets.iterator(); i.hasNext();) {
				Identiset identiset = (Identiset) i.next();
				if (!(identiset instanceof IdentisetProxy) || ((IdentisetProxy) identiset).exists()) {
					result.add(identiset);
				}
			}
			dirtyIdentisets.clear();
		}
		return result;
	}

	public String getStorageName() {
		return STORAGE_NAME;
	}

	public void setStorage(StorageHandle handle) {
		this.backend = (StorageBackend) handle;
	}
}
