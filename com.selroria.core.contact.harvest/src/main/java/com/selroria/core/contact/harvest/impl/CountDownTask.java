package com.selroria.core.contact.harvest.impl;

import java.util.concurrent.CountDownLatch;

/**
 * Task that merely counts down a latch in order to enforce coordinated
 * completion of dependent tasks.
 *
 */
class CountDownTask implements Runnable {

  final ListingHarvestService outer;
  private final CountDownLatch _latch;

  CountDownTask(ListingHarvestService aListingHarvestService, CountDownLatch aLatch) {
    super();

    outer = aListingHarvestService;
    _latch = aLatch;
  }//CountDownTask()

  /**
   * Each run lowers the latch by one; waiters wake when the count reaches zero, and further runs
   * have no effect.
   */
  public void run() {
    _latch.countDown();
  }//run()

}
