package com.selroria.core.contact.harvest.impl;

/**
 * Start task of the gathering of a contact's listings, bound to one ListingHarvestService instance:
 * the lookups need the connected peer network, so without it (DHTUnavailableException) the task
 * group skips them and goes on to its completion task.
 */
class ContactHarvestTask implements Runnable {
  
  final ListingHarvestService outer;

  ContactHarvestTask(ListingHarvestService aListingHarvestService) {
    super();

    outer = aListingHarvestService;
  }// ContactHarvestTask()

  public void run() {
    outer.getConnectedDht();
  }// run()

}
