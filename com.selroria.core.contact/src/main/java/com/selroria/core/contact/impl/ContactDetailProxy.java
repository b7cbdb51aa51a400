package com.selroria.core.contact.impl;

import com.selroria.core.contact.impl.conversion.ContactListener;

/**
 * A standard contact handed out to client code through a wrapper.
 */
public class ContactDetailProxy extends ContactWrapper implements
    ManagedContactDetail {

  /**
   * Only a StandardContact can be wrapped; all behaviour comes from ContactWrapper.
   */
  public ContactDetailProxy(final StandardContact contact,
      final ContactListener listener, final boolean exists) {
    super(contact, listener, exists);
  }
}
