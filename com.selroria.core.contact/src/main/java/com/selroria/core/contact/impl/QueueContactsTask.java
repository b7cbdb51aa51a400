package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactStatus;

import java.util.Collection;
import java.util.Iterator;

/**
 * A task that marks the given contacts as deleted and adds them to the
 * <code>pendingQueue</code> of a {@link ContactDeleterService}.
 * 
 */
class QueueContactsTask implements Runnable {
	private final Collection contacts;
	private final String source;
	final ContactDeleterService owner;

	/**
	 * Creates a task that will add the given <code>contacts</code> to the
	 * <code>pendingQueue</code> of the given service, queued for the
	 * specified <code>source</code>.
	 * 
	 * @param o
	 *            the enclosing <code>ContactsDeleterService</code> instance
	 * @param c
	 *            the contacts to be added
	 * @param src
	 *            the personal id the contacts are queued for
	 */
	QueueContactsTask(ContactDeleterService o, Collection c, String src) {
		owner = o;
		contacts = c;
		source = src;
	}

	/**
	 * Each contact is marked DELETED before it is queued, because drainQueue keeps only entries
	 * whose contact still has that status when the queue is drained.
	 */
	public void run() {
		for (Iterator i = contacts.iterator(); i.hasNext();) {
			com.selroria.core.model.Contact c = (com.selroria.core.model.Contact) i.next();
			c.setStatus(ContactStatus.DELETED.getId());
			if (ContactDeleterService.logger.isDebugEnabled()) {
				ContactDeleterService.logger.debug("Queueing contact " + c);
			}
			// pendingQueue is a ConcurrentLinkedQueue, so tasks for different owners can add to it
			// while a deletion run is polling it.
			owner.pendingQueue.add(new PendingDeletion(source, c));
		}
	}
}
