package com.selroria.core.contact.harvest.impl;

/**
 * Runnable bound to one ListingHarvestService instance.
 */
class ContactHarvestTask implements Runnable {
  
  final ListingHarvestService outer;

  ContactHarvestTask(ListingHarvestService aListingHarvestService) {
    super();

    outer = aListingHarvestService;
  }// ContactHarvestTask()

  public void run() {
  }// run()

}
