/*
 * Runnable adapter that only calls the deleter service's run method, so the service can be handed
 * wherever a Runnable is expected.
 */
package com.selroria.core.contact.impl;

/**
 * Runs the given deleter service.
 */
class RunnableDelegate implements Runnable {

  final ContactDeleterService contactManager;

  RunnableDelegate(final ContactDeleterService contactManager) {
    this.contactManager = contactManager;
  }

  public void run() {
    contactManager.run();
  }

}
