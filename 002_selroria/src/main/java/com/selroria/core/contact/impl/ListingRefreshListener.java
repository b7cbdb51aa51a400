package com.selroria.core.contact.impl;

import com.selroria.core.listing.ListingService;
import com.selroria.core.model.ContactEntity;
import com.selroria.core.timedservice.api.ServiceListener;
import com.selroria.core.timedservice.api.ServiceRegistry;

class ListingRefreshListener implements ServiceListener {

  private final ContactEntity contact;

  ListingRefreshListener(final ContactEntity contact) {
    this.contact = contact;
  }

  public void servicesAvailable(final ServiceRegistry services) {
    // Looked up by name; when the service is absent only an error is logged and no refresh
    // happens.
    ListingService listingService = (ListingService)services
        .getService("com.selroria.core.contact.harvest.ListingService");
    if (listingService != null) {
      listingService.refresh(contact, false, true);
    } else {
      ContactHelper.logger.error("FIXME: null listing svc.");
    }
  }
}
