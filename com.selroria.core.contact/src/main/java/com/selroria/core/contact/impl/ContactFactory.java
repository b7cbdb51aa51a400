package com.selroria.core.contact.impl;

/**
 * An interface that we use to disconnect the construction of model-based
 * contacts from the models themselves. So this interface is the "GoF Factory",
 * so to speak.
 */
public interface ContactFactory {

  /**
   * Conceptually, the "Factory".
   */
  ManagedContact createContact(String personalIdentifier, int id);

}
