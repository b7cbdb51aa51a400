/*
 * Callback that, once the service registry is ready, asks the listing service to harvest one
 * contact.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.listing.IListingService;
import com.selroria.core.timedservice.impl.ReadyCallback;
import com.selroria.core.timedservice.impl.ServiceRegistry;

class ListingRefreshListener implements ReadyCallback {

  private final com.selroria.core.model.Contact contact;

  ListingRefreshListener(final com.selroria.core.model.Contact contact) {
    this.contact = contact;
  }

  public void onReady(final ServiceRegistry services) {
    IListingService listingService = (IListingService)services
        .getService("com.selroria.core.contact.harvest.ListingService");
    // The service is looked up by its string id; when the lookup gives null, the harvest is
    // skipped and only an error is logged.
    if (listingService != null) {
      listingService.harvestContact(contact, false, true);
    } else {
      ContactHelper.logger.error("FIXME: null listing svc.");
    }
  }
}
