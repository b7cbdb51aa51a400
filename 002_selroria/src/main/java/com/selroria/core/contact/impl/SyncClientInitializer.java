package com.selroria.core.contact.impl;

import com.selroria.core.identiset2.IdentisetService;
import com.selroria.core.timedservice.api.ServiceListener;
import com.selroria.core.timedservice.api.ServiceRegistry;

class SyncClientInitializer implements ServiceListener {

  public void servicesAvailable(final ServiceRegistry timedServices) {
    // Writes a static field, so every ContactDeleterService sees the latest registry's service.
    ContactDeleterService.syncClient = (IdentisetService)timedServices
        .getService(IdentisetService.SERVICE_ID);
  }
}
