package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.EventListenerRegistry;
import com.selroria.common.util.IProgressPresenter;
import com.selroria.common.util.NullProgressPresenter;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.contact.impl.ContactDetailItemImpl;
import com.selroria.core.contact.impl.ContactDetailProxy;
import com.selroria.core.contact.impl.ContactFactory;
import com.selroria.core.contact.impl.ContactItemRemover;
import com.selroria.core.contact.impl.ContactMatcher;
import com.selroria.core.contact.impl.ContactProfile;
import com.selroria.core.contact.impl.ContactProxy;
import com.selroria.core.contact.impl.ContactWrapper;
import com.selroria.core.contact.impl.EditableContact;
import com.selroria.core.contact.impl.UnknownContactIdException;
import com.selroria.core.contact.impl.conversion.ContactListener;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Contact storage keeping the contacts in memory, backed by a ContactStorage.
 */
public class ContactStorage2 implements DirtySet, ContactManager, ContactListener, ContactItemRemover,
	    ContactMatcher {

	private static final boolean debug = false;
    private final EventListenerRegistry addListeners = new EventListenerRegistry();
    private final EventListenerRegistry deletionListeners = new EventListenerRegistry();

    private ReentrantLock pendingLock = new ReentrantLock();
    private PendingRecords pendingChanges = new PendingRecords();

    private final ContactFactory contactFactory;

    Collection openTransactions = new ArrayList();

    //map of contact proxies by id
    private final ReentrantLock mapLock = new ReentrantLock();
    private LinkedHashMap contactsById; //guarded by mapLock lock
    //map of contact proxies by personal identifier
    private LinkedHashMap contactsByIdentifier; //guarded by mapLock lock

    //physical storage implementation
    private ContactStorage backend;

    /**
     * The self contact.
     */
    ContactDetailProxy selfContact;

	/**
	 * Creates a storage without backend.
     */
    public ContactStorage2() {
        this.contactFactory = new ContactFinder(this);
    }

    public ContactStorage2(ContactStorage backend) {
        this();
        this.backend = backend;
        attachBackend();
    }
	/**
	 * Creates a new contact for the personal identifier.
	 * This contact has been added to the contact repository after this has been called.
     */
    public Contact getContactByIdentifier(String identifier) {
        // Precondition: reload() must have run, because it installs the two maps used below. The
        // new profile gets this storage as both its ContactItemRemover and its ContactMatcher.
        ContactProfile detachedContact = new ContactProfile(this,
                             this,
                            this.contactFactory);
        //if identifier exists then identifier is made unique with a sequence number
        boolean identifierTaken = hasCategory(identifier);
        // A free identifier is set before the insert. A taken one waits until the backend has
        // assigned an id.
        if (!identifierTaken) detachedContact.setPersonalIdentifier(identifier);
        try {
            backend.insert(detachedContact);
        } catch (SQLException e) {
            throw new StorageException(e);
        }

        // A taken identifier gets the new id appended: "anna" for a contact with id 42 becomes
        // "anna_42". The row was inserted without it, so the contact is marked dirty and the next
        // flush writes it.
        if (identifierTaken) {
            detachedContact.setPersonalIdentifier(identifier + "_" + detachedContact.getId());
            detachedContact.setDirty(true);
        }


        //create a proxy
        ContactProxy proxy = new ContactProxy(detachedContact, this,  true);
        // The proxy is registered under both keys in one lock hold, so readers never see it in
        // only one map.
        mapLock.lock();
        try {
            contactsById.put(detachedContact.getId(), proxy);
            contactsByIdentifier.put(detachedContact.getPersonalIdentifier(), proxy);
        } finally {
            mapLock.unlock();
        }
        return proxy;
    }

    /**
     * Listeners added here receive changes to contacts other than the self contact (see
     * commitChanges).
     */
    public void registerListener(ContactChangeListener changeListener) {
        addListeners.addListener(changeListener);
    }

    /**
     * Listeners added here receive changes to the self contact only (see commitChanges).
     */
    public void addContactChangeListener(ContactChangeListener changeListener) {
        deletionListeners.addListener(changeListener);
    }

    public void removeItem(ContactDetailItemImpl contactModelItem) {
        try {
            backend.addItemWriter(contactModelItem);
        } catch (SQLException e) {
            throw new StorageException(e);
        }
    }

    public void recordChange(ContactWrapper contact, ChangeType changeType, String linkedData) {
        pendingLock.lock();
        try {
            // The change is queued first. commitChanges may skip it while a transaction is open,
            // and then it stays queued for a later commit.
            pendingChanges.add(new ContactSection(contact, changeType, linkedData));
        } finally {
            pendingLock.unlock();
        }
        commitChanges(null);
    }

    public void recordChanges(ContactWrapper contact, ChangeType changeType, Collection items) {
        ContactSection section = new ContactSection(contact, changeType);
        section.addItems(items);
        pendingLock.lock();
        try {
            pendingChanges.add(section);
        } finally {
            pendingLock.unlock();
        }
        commitChanges(null);
    }

    /**
     * @return Collection of visible ContactModels
     */
    public Collection getItems() {
        // selfContact is set by ContactLoadCallback during reload() and must be non-null here.
        // Only loaded proxies are returned, the self contact first.
        Collection result = new ArrayList();

        //selfcontact
  	  	if (selfContact.isLoaded()) {
  	  		result.add(selfContact);
  	  	}

  	  	//othercontacts
  	  	for (Iterator iterator = getAllContacts().iterator(); iterator.hasNext();) {
			ContactProxy model = (ContactProxy) iterator.next();
			if (model.isLoaded()) {
				result.add(model);
			}
		}

        return result;
    }

    public void flush() {
        // An empty label and a presenter that shows nothing.
        syncContacts("", new NullProgressPresenter());
    }

    public void syncContacts(String label, IProgressPresenter presenter) {
        try {
            backend.saveWithProgress(this, label, presenter);
        } catch (SQLException e) {
            throw new StorageException(MessageBundle.getString("Storage.IOExceptionWriting"));
        }
    }

    /**
     *
     * @param id identity of the contact (internally called contact id)
     * @return EditableContact is instantiated or null
     */
    public EditableContact findContactById(int id) {
        mapLock.lock();
        try {
            // Returns null for an id that is not registered.
            return (EditableContact) contactsById.get(id);
        } finally {
            mapLock.unlock();
        }
    }

	public IContactDetailItem getDetailItem(int id) {
		//obtains the associated contact of the contactdetailitem
		int contactId = backend.countByContact(id);
		// countByContact returns -1 when the item is not found or the lookup failed.
		if (contactId <= 0){
			return null;
		}

		IContactDetailItem cdi = null;

		//obtain the contact/proxy
		Contact c = findContactById(contactId);
		if (c != null) {
			cdi = c.getItemById(id);
		}

		return cdi;
	}

    /**
     * @return all contacts except the self contact
     */
    public Collection getAllContacts() {
        mapLock.lock();
        try {
            // Returns a copy of the values taken under the lock. It does not follow later changes
            // to the map.
            return new ArrayList(contactsById.values());
        } finally {
            mapLock.unlock();
        }
    }

    /**
     * @return int number of stored contacts
     */
    public int getContactCount() {
        return getAllContacts().size();
    }

    /**
     * @param name personal identifier
     * @return the contact with this personal identifier, if any
     */
    public Collection findContactsByName(String name) {
        // An identifier maps to at most one contact, so the result has 0 or 1 elements.
        Contact c = findByIdentifier(name);
        if (c == null) return Collections.emptyList();
        return Collections.singletonList(c);
    }

    /**
     * Searches the items of all contacts except the self contact.
     */
    public Collection searchContacts(String pattern, String qualifier, boolean exactMatch) {
    	if (StringUtil.isNull(pattern)) {
    		return Collections.emptyList();
    	}

        // With false the backend excludes the self contact's id, so getSelf() must already be set.
        return backend.searchItems(getSelf().getId(), false, pattern, qualifier, exactMatch);
    }

    /**
     * Searches the items of the self contact only.
     */
    public Collection findContacts(String pattern, String qualifier, boolean exactMatch) {
    	if (StringUtil.isNull(pattern)) {
    		return Collections.emptyList();
    	}

        // With true the backend matches the self contact's id only.
        return backend.searchItems(getSelf().getId(), true, pattern, qualifier, exactMatch);
    }

	/**
     *
     * @param identifier personal identifier of the contact
     * @return Contact is instantiated or null
     */
    private Contact findByIdentifier(String identifier) {
        mapLock.lock();
        try {
            return (Contact) contactsByIdentifier.get(identifier);
        } finally {
            mapLock.unlock();
        }
    }

	/**
	 * @return SelfContact
	 */
	public SelfContact getSelf() {
        return selfContact;
    }

    public String getStorageName() {
        return "ContactStorage";
    }

    /**
     * Create the schema if it is not present
     *
     * @throws java.sql.SQLException
     */
    private void loadStorage() throws SQLException {
    	backend.createTables();
    }

    /**
     * Does nothing when there is no backend (no-arg constructor). Contacts read by the backend
     * call back into this storage through these three links.
     */
    private void attachBackend() {
        if (backend != null) {
            backend.setContactListener(this);
            backend.setContactItemListener(this);
            backend.setContactFactory(contactFactory);
        }
    }

	/**
	 * @return true if a batch is open
	 */
	private boolean hasOpenTransactions() {
		// Only ExternalChangeCallback entries count as a batch. Other StorageTask kinds, such as
		// those from createTransaction, do not.
		synchronized (openTransactions) {
			for (Iterator iter = openTransactions.iterator(); iter.hasNext();) {
				StorageTask worker = (StorageTask) iter.next();
				if (worker instanceof ExternalChangeCallback) {
					return true;
				}
			}
			return false;
		}
	}
    /**
     * Informs the listeners of the given changes.
     *
     * @param reason reason of the changes
     * @param sections Collection of pending changes
     * @param listeners listeners to be informed
     */
	private void notifyChanges(String reason, Collection sections,
			EventListenerRegistry listeners) {

		ContactLabelGroup contactsChanged = new ContactLabelGroup(sections,
				reason);

		listeners.notifyListeners(new ContactLabelNotifier(this,
				contactsChanged));
		// LateWrite to reflect correct state on next read
		for (Iterator iter = sections.iterator(); iter.hasNext();) {
			ContactSection cs = (ContactSection) iter.next();

			// Deletion is marked only after every listener has been notified, so listeners still
			// see the account before it is flagged.
			if (cs.getDetailItem() == ChangeType.REMOVED) {
				cs.getAccount().setDeleted();
			}
		}
	}
	/**
	 * Commit the pending contact changes and reset
	 */
	final void commitChanges(String reason) {
		//prevent updates for the duration of the transaction
		synchronized(openTransactions){
			// Any open transaction, of any kind, postpones the commit. Pending changes stay queued
			// until a call made with no transaction open.
			if (!openTransactions.isEmpty()){
				return;
			}
		}

		PendingRecords records = null;
		pendingLock.lock();
		try {
			if (pendingChanges.isEmpty()) {
				return;
			}

            // The queue is swapped under the lock, so changes recorded during notification land in
            // the fresh queue and are not reported twice. Listeners run without pendingLock held.
            records = pendingChanges;
            pendingChanges = new PendingRecords();
        } finally {
        	pendingLock.unlock();
        }

		try {
			// store() is empty here. A StorageException is swallowed so listeners are still
			// notified.
			store();
		} catch (StorageException e) {
			//ignored
		}

		// A null reason is reported to listeners as "Manual".
		if(reason == null){
			reason = "Manual";
        }

        // Self-contact changes go to deletionListeners and all others to addListeners.
        if (records.hasSelfContacts()) {
            notifyChanges(reason, records.getSelfContacts(), deletionListeners);
        }

        if (records.hasContacts()) {
            notifyChanges(reason, records.getContacts(), addListeners);
        }
	}

	public void reload() {
		//verify store
        try {
            // The schema is created before reading. A failure is only printed, and loading still
            // proceeds.
            loadStorage(); //this may throw SQLEXception
        } catch (SQLException e) {
            e.printStackTrace();
        }

		LinkedHashMap oldsById, newsById, oldsByIdentifier, newsByIdentifier;
		mapLock.lock();
		try {
			oldsById = contactsById;
			oldsByIdentifier = contactsByIdentifier;
		} finally {
			mapLock.unlock();
		}

		newsById = new LinkedHashMap();
		newsByIdentifier = new LinkedHashMap();
		// close() in the finally block closes this batch even when loading fails.
		ExternalChangeCallback cb = beginBatch();
		try {
			// The callback fills the new maps and reuses proxies from oldsById, so proxies already
			// handed out stay valid.
			this.backend.loadAll(new ContactLoadCallback(this,
					oldsById, newsById, newsByIdentifier)
			);

			//diminish old
			if (oldsById != null) {
				for (Iterator iterator = oldsById.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					Object id = entry.getKey();
					ContactProxy proxy = (ContactProxy) entry.getValue();
					// A proxy whose contact is gone from storage is emptied, not dropped, so
					// holders of it see no contact.
					if (!newsById.containsKey(id)) {
						proxy.setContact(null);
					}
				}
			}

			mapLock.lock();
			try {
				//activate new
				contactsById = newsById;
				contactsByIdentifier = newsByIdentifier;
				// The old maps are cleared once the new ones are active.
				if (oldsById != null) {
					oldsById.clear();
				}
				if (oldsByIdentifier != null) {
					oldsByIdentifier.clear();
				}
			} finally {
				mapLock.unlock();
			}
		} catch (ParseException e) {
			throw new StorageException(e);
		} catch (SQLException e) {
			throw new StorageException(e);
		} finally {
			cb.close();
		}
	}

	/**
	 * @param contact Contact to remove from internal administration
	 */
	public void deleteContact(Contact contact) {
		//validate if contact is still in sync, complain
		assert(findContactById(contact.getId()) == contact);

		try {
			// The storage row is deleted first. If that fails, the maps and the proxy are left
			// unchanged.
			backend.remove(contact.getId());
		} catch (SQLException e) {
			throw new StorageException(e);
		}

		//diminish old proxy
		ContactProxy proxy = (ContactProxy) contact;

		//de-register
		mapLock.lock();
		try {
			// Both keys are removed in one lock hold, mirroring how getContactByIdentifier
			// registers them.
			contactsById.remove(contact.getId());
			contactsByIdentifier.remove(contact.getPersonalIdentifier());
		} finally {
			mapLock.unlock();
		}

		// The proxy is emptied only after it is no longer reachable through the maps.
		proxy.setContact(null);
	}

	public void unregisterListener(ContactChangeListener changeListener) {
		addListeners.removeListener(changeListener);
	}

	public void removeContactChangeListener(ContactChangeListener changeListener) {
		deletionListeners.removeListener(changeListener);
	}

	public void setStorage(StorageHandle backend) {
		// The handle must be a ContactStorage, otherwise this throws ClassCastException.
		this.backend = ((ContactStorage)backend);
		attachBackend();
	}

	public StorageTask createTransaction(String reason) {
		return new CleanupCallback(this, reason);
	}

	public ExternalChangeCallback beginBatch() {
		return new ExternalChangeCallback(this);
	}

    public void store() {
    }


	public boolean hasCategory(String key) {
		mapLock.lock();
		try {
			// Checks personal identifiers only, not contact ids.
			return contactsByIdentifier.containsKey(key);
		} finally {
			mapLock.unlock();
		}
	}
    /***********************************
     * ContactMatcher implementation
     **********************************/

    public boolean containsItem(String key, int id) throws UnknownContactIdException {
        //search by personal id
        Contact tc = findByIdentifier(key);

        //not present yet
        if (tc == null) {
            //get existing model
            EditableContact ec = findContactById(id);

            //not explicitly created via contactstorage
            if (ec == null) {
                // An unbound key can only be bound to a contact already registered by id.
                throw new UnknownContactIdException(id);
            }

            //register the identifier
            mapLock.lock();
            try {
                // Binds the key to this contact so later calls with the same key and id return
                // true.
                contactsByIdentifier.put(key, ec);
            } finally {
                mapLock.unlock();
            }
            return true;
        }
        //already present is OK
        else if (tc.getId() == id) {
            return true;
        }
        // The key is already bound to a different contact.
        return false;
    }

    public boolean containsItemOwnedBy(String key, int id) {

        //search by personal id
        Contact tc = findByIdentifier(key);

        //not present yet is OK
        if (tc == null) {
            // An unbound key needs no unbinding.
            return true;
        }
        //registered for this id, so unregister it
        else if (tc.getId() == id) {
            mapLock.lock();
            try {
                // Releases the key so another contact can claim it.
                contactsByIdentifier.remove(key);
            } finally {
                mapLock.unlock();
            }
            return true;
        }
        // The key belongs to another contact and is left bound.
        return false;
    }

    /**
     * Get contact by id
     */
    public Contact getContactEntity(int id) {
        return findContactById(id);
    }
}
