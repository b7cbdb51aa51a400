package com.selroria.core.contact.harvest.impl;

import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.model.Contact;

/**
 * Task that builds the harvest entry of a contact, processes it and flushes
 * the storage.
 *
 */
class ContactSaveTask implements Runnable {
  final ListingHarvestService outer;
  private final Contact contact;

  ContactSaveTask(ListingHarvestService aListingHarvestService, Contact aContact) {
    super();

    outer = aListingHarvestService;
    contact = aContact;
  }// ContactSaveTask()

  public void run() {
    // The entry is built, then processed, and storage is flushed last so the flush follows both
    // steps. No entry is processed when the contact was not queued (ignored, deleted or already in
    // progress).
    HarvestEntry entry = outer.enqueueContact(contact);
    if (entry != null) {
      outer.processHarvestEntry(entry);
    }
    outer.storage.flush();
  }// run()

}
