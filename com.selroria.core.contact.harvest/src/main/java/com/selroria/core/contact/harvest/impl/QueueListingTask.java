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
  private boolean _cancelled;
  private Thread _runner;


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

  /**
   * Told when the group's time is up: the lookup still running is interrupted and its listing is
   * not queued.
   */
  public synchronized void cancel() {
    _cancelled = true;
    if (_runner != null) {
      _runner.interrupt();
    }
  }// cancel()

  /**
   * ConcurrentLinkedQueue lets several of these tasks add listings without external locking; each
   * adds one listing for the item's identity URI, unless it was cancelled.
   */
  public void run() {
      synchronized (this) {
        if (_cancelled) {
          return;
        }
        _runner = Thread.currentThread();
      }
      try {
        ListingLookup listing = new ListingLookup(_contact, _item.getIdentityURI());
        synchronized (this) {
          if (!_cancelled) {
            _queue.add(listing);
          }
        }
      } finally {
        synchronized (this) {
          _runner = null;
        }
      }
  }// run()

}
