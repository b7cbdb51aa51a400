/*
 * Ready callback that stores the registry's identiset service, looked up by its service id, in
 * ContactDeleterService's static syncClient field.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.identiset2.IdentisetService;
import com.selroria.core.timedservice.impl.ReadyCallback;
import com.selroria.core.timedservice.impl.ServiceRegistry;

class SyncClientInitializer implements ReadyCallback {

  public void onReady(final ServiceRegistry timedServices) {
    ContactDeleterService.syncClient = (IdentisetService)timedServices
        .getService(IdentisetService.SERVICE_ID);
  }
}
