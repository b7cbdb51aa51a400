package com.selroria.core.contact.harvest.impl;

import com.selroria.common.thread.CancellableRunnable;
import com.selroria.core.listing.ListingLookup;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Cancellable task that puts a <code>ListingLookup</code> for the given item
 * into the queue.
 *
 */
class QueueListingTask implements CancellableRunnable {
  
  final ListingHarvestService outer;
  private final ConcurrentLinkedQueue _queue;
  private final Contact _contact;
  private final IContactDetailItem _item;


  QueueListingTask(ListingHarvestService aListingHarvestService,
                   ConcurrentLinkedQueue aQueue,
                   Contact aContact,
                   IContactDetailItem aItem) {
    super();


    outer = aListingHarvestService;
    _queue = aQueue;
    _contact = aContact;
    _item = aItem;

  }// QueueListingTask()

  public void cancel() {
  }// cancel()

  /**
   * ConcurrentLinkedQueue lets several of these tasks add listings without external locking; each
   * adds one listing for the item's identity URI.
   */
  public void run() {
      _queue.add(new ListingLookup(_contact, _item.getIdentityURI()));
  }// run()

}
