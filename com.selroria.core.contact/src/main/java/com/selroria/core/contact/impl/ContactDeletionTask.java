/*
 * Runnable that deletes each queued contact from the storage supplied by ContactDeleterService,
 * logging each one first. Every element of the collection must be a PendingDeletion, or the cast
 * fails. A StorageException stops the loop at that entry, so the remaining deletions are skipped
 * and the exception is logged.
 */
package com.selroria.core.contact.impl;

import com.selroria.common.storage.StorageException;

import java.util.Collection;
import java.util.Iterator;

class ContactDeletionTask implements Runnable {

  final ContactDeleterService contactManager;
  private final Collection pendingDeletions;

  ContactDeletionTask(final ContactDeleterService contactManager,
      final Collection pendingDeletions) {
    this.contactManager = contactManager;
    this.pendingDeletions = pendingDeletions;
  }

  public void run() {
    try {
      final Iterator it = pendingDeletions.iterator();
      while (it.hasNext()) {
        PendingDeletion pending = (PendingDeletion)it.next();
        ContactDeleterService.logger.info("Deleting contact"
            + pending.contact);
        ContactDeleterService.getContactStorage().deleteContact(pending.contact);
      }
    } catch (StorageException e) {
      ContactDeleterService.logger.error("FIXME", e);
    }
  }
}
