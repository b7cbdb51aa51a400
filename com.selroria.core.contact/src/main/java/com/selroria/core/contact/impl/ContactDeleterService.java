package com.selroria.core.contact.impl;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.ThreadUtil;
import com.selroria.core.audience.Audience;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.ContactStatus;
import com.selroria.core.identiset2.IdentisetService;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * This service is in charge of deleting contacts marked as deleted.
 * <p>
 * Contacts to be deleted are added to a queue by invoking
 * {@link #enqueueContacts(String, String, Collection, boolean)}.
 * <p>
 * When synchronous deletion is requested, the calling thread waits for a
 * running deletion to finish and then runs the deletion itself.
 * <p>
 * When deletion is asynchronous, a worker is submitted to the thread pool
 * unless a deletion is already running.
 * 
 */
public class ContactDeleterService extends AbstractTimedService {
	/** responsible for logging messages */
	static final Logger logger = Logger.getLogger(ContactDeleterService.class);
	/** used as the main identifier for ContactDeleterService instances */
	public static final String SERVICE_ID = ContactDeleterService.class
			.getName();
	private static final String DELETE_ACTION = "Delete";

	static ContactManager contactStorage;

	/** queue of contacts to delete. */
	final Queue pendingQueue = new ConcurrentLinkedQueue();
	private final AtomicBoolean running;
	static IdentisetService syncClient;

	/**
	 * Returns the class used for storing contacts.
	 */
	static synchronized ContactManager getContactStorage() {
		// Looked up lazily; on failure the error is logged, null is returned and the next call
		// tries again.
		if (contactStorage == null) {
			try {
				contactStorage = (ContactManager) StorageLocator
						.getStorage("ContactStorage");
			} catch (StorageException e) {
				logger.error("Error", e);
			}
		}
		return contactStorage;
	}

	public ContactDeleterService() {
		setServiceId(SERVICE_ID);
		running = new AtomicBoolean(false);
		// Contacts already stored as DELETED are queued at construction, asynchronously, under the
		// owner id "Delete".
		deleteOwnContacts();
	}

	private void deleteOwnContacts() {
		int dId = ContactStatus.DELETED.getId();
		try {
			ContactManager storage = getContactStorage();
			if (storage == null) {
				return;
			}
			Collection all = storage.getAllContacts();
			for (Iterator it = all.iterator(); it.hasNext();) {
				com.selroria.core.model.Contact c = (com.selroria.core.model.Contact) it.next();
				if (c.getStatus() == dId) {
					enqueueContact(DELETE_ACTION,
							"ContactsDeleterService internal check", c, false);
				}
			}
		} catch (StorageException e) {
			logger.error("FIXME", e);
		}
	}

	public void run() {
		// Only one run may be active; a concurrent caller returns at once and leaves its entries
		// in the queue for a later run.
		if (!running.compareAndSet(false, true)) {
			if (logger.isDebugEnabled()) {
				logger.debug("delete service already running, returning.");
			}
			return;
		}
		logger.info("delete service starts run.");
		try {
			Collection fetched = drainQueue();
			if (!fetched.isEmpty()) {
				// Remove it from audiences
				if (getSelroriaSettings().getBoolean(
						"identisetUpdate.alwaysShare")) {
					StorageTask t = ContactHelper.getAudienceStorage()
							.createTransaction(DELETE_ACTION);
					try {
						for (Iterator i = fetched.iterator(); i.hasNext();) {
							PendingDeletion pd = (PendingDeletion) i.next();
							if (logger.isDebugEnabled()) {
								logger
										.debug("Removing " + pd.contact
												+ " from All Audiences");
							}
							Collection audiences = ContactHelper
									.getAudiencesOf(pd.contact);
							for (Iterator j = audiences.iterator(); j
									.hasNext();) {
								Audience audience = (Audience) j.next();
								audience.removeContact(pd.contact);
							}
						}
					} finally {
						// Finished in finally so the audience storage task is closed even when
						// removing a contact throws.
						t.close();
					}
					if (logger.isDebugEnabled()) {
						logger.debug("Sending Identiset update");
					}
					// No contacts are reported as blocked in the update.
					Collection noBlockedContacts = Collections.emptyList();
					IdentisetService client = getSyncClient();
					// Without a sync client the update is skipped and the deletion still goes
					// ahead.
					if (client != null) {
						Map grouped = groupByOwner(fetched);
						for (Iterator i = grouped.entrySet().iterator(); i
								.hasNext();) {
							Map.Entry entry = (Map.Entry) i.next();
							String userId = (String) entry.getKey();
							Collection contacts = (Collection) entry.getValue();
							client.sendInvitationsBatch(userId, SERVICE_ID,
									contacts, noBlockedContacts, true);
						}
					}
				}
				// Delete cleared contacts
				ContactHelper.runLockedWith(DELETE_ACTION,
						new ContactDeletionTask(this, fetched), false);
				getContactStorage().flush();
				logger
						.info("Deleted " + fetched.size()
								+ " contacts.");
			}
		} catch (Exception t) {
			logger.error("Error runing: ", t);
		} finally {
			// Reset in finally so that a failed run does not block every later run; entries
			// drained before the failure are not put back.
			running.set(false);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("delete service completed run.");
		}
	}

	/**
	 * Drains the queue and returns the pending deletions whose contact is
	 * still marked as deleted, one per contact id.
	 */
	private Collection drainQueue() {
		Map contacts2Delete = new HashMap();
		PendingDeletion pd = (PendingDeletion) pendingQueue.poll();
		while (pd != null) {
			if (pd.contact.getStatus() == ContactStatus.DELETED.getId()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Fetched " + pd.contact + " for deletion.");
				}
				// Keyed by contact id, so a contact queued several times is deleted once, with the
				// last polled entry (and its owner id) kept.
				contacts2Delete.put(pd.contact.getId(), pd);
			}
			pd = (PendingDeletion) pendingQueue.poll();
		}
		if (contacts2Delete.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("No contacts to delete.");
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Fetched " + contacts2Delete.size()
						+ " contacts to delete.");
			}
		}
		return contacts2Delete.values();
	}

	/**
	 * Returns a Map indexed by owner personal id containing the collection of
	 * contacts of the {@link PendingDeletion} instances that are associated to
	 * a particular owner.
	 * 
	 * @param pendingDeletions
	 *            the collection of PendingDeletion instances to be classified
	 * @return the contacts grouped by owner personal id
	 */
	private static Map groupByOwner(Collection pendingDeletions) {
		Map contactsByOwner = new HashMap();
		// Owner ids may be null; HashMap then groups those contacts under the null key.
		for (Iterator i = pendingDeletions.iterator(); i.hasNext();) {
			PendingDeletion p = (PendingDeletion) i.next();
			Collection contactsOfOwner = (Collection) contactsByOwner
					.get(p.personalIdentifier);
			if (contactsOfOwner == null) {
				contactsOfOwner = new ArrayList();
				contactsByOwner.put(p.personalIdentifier, contactsOfOwner);
			}
			contactsOfOwner.add(p.contact);
		}
		return contactsByOwner;
	}

	public void halt() {
	}

	/**
	 * Appends the specified contact to the queue of contacts to be delete. If
	 * an asynchronous deletion is requested, the specified contact will be
	 * deleted by a worker thread, otherwise the deletion will be executed
	 * synchronously.
	 * 
	 * @param id
	 *            the personal id of the owner of the deleted contact
	 * @param sessionKey
	 *            the origin of the request
	 * @param contact
	 *            the contact to be deleted
	 * @param synch
	 *            instructs the system to use synchronous deletion
	 */
	public void enqueueContact(String id, String sessionKey,
			com.selroria.core.model.Contact contact, boolean synch) {
		enqueueContacts(id, sessionKey, (Collection) Collections
				.singletonList(contact), synch);
	}

	public void enqueueIterator(String id, String sessionKey, Iterator contacts,
			boolean syn) {
		Collection temp = new ArrayList();
		while (contacts.hasNext()) {
			com.selroria.core.model.Contact c = null;
			Object x = contacts.next();
			if (x instanceof com.selroria.core.model.Contact) {
				c = (com.selroria.core.model.Contact) x;
			} else if (x instanceof com.selroria.core.model.ContactItemRef) {
				c = ((com.selroria.core.model.ContactItemRef) x).getContact();
			}
			// Elements that are neither a Contact nor a ContactItemRef are added as null.
			temp.add(c);
		}
		enqueueContacts(id, sessionKey, temp, syn);
	}

	/**
	 * Appends the specified contacts to the queue of contacts to be delete. If
	 * an asynchronous deletion is requested, the specified contacts will be
	 * deleted by a worker thread, otherwise the deletion will be executed
	 * synchronously.
	 * 
	 * @param personalOwnerId
	 *            the personal id of the owner of the deleted contacts
	 * @param sessionKey
	 *            the origin of the request
	 * @param contacts
	 *            the contacts to be deleted
	 * @param synch
	 *            instructs the system to use synchronous deletion
	 */
	public void enqueueContacts(String personalOwnerId, String sessionKey,
			Collection contacts, boolean synch) {
		// Null or empty input returns without queueing or starting a run.
		if (contacts == null || contacts.isEmpty())
			return;
		if (logger.isDebugEnabled())
			logger.debug("offer from " + sessionKey + "("
					+ personalOwnerId + ")");		
		// Queueing runs under the lock for this owner id.
		ContactHelper.runLocked(personalOwnerId, new QueueContactsTask(this, contacts, personalOwnerId));
		if (synch) {
			if (logger.isDebugEnabled()) {
				logger.debug("Called synchonously.");
			}
			if (running.get() && !pendingQueue.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Already running, waiting.");
				}
				// Polls once per second while another run is active and work remains; interrupts
				// are ignored and the wait continues.
				while (running.get() && !pendingQueue.isEmpty()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Finished waiting.");
				}
			}
			// Runs on the calling thread only if entries remain after waiting.
			if (!pendingQueue.isEmpty()) {
				run();
			}
		} else {
			// No second worker is submitted while a run is active; the entries stay in the queue.
			if (running.get()) {
				logger.info("Called asynchonously, queued for deletion");
			} else {
				logger.info("Called asynchonously,  creating worker thread");
				ThreadUtil.submitToThreadPool(new RunnableDelegate(this));
			}

		}
	}

	private static synchronized IdentisetService getSyncClient() {
		// Registers a listener only while no client is known; a RuntimeException from tracking is
		// ignored and the result may still be null.
		if (syncClient == null) {
			try {
				ServiceRegistry.whenReady(new SyncClientInitializer());
			} catch (RuntimeException resEx) {
			}
		}
		return syncClient;
	}

	private ISelroriaSettings getSelroriaSettings() {
		return (ISelroriaSettings) ServiceLocator
				.lookup(ISelroriaSettings.class.getName());
	}
}
