/*
 * Lazily turns a contact record into a ManagedContact through the factory and caches the result.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.model.ContactRecord;

/**
 * Can encapsulate a model-based contact.
 */
public class ContactReference {

  private ContactRecord modelContact;
  private ManagedContact cachedContact;
  private ContactFactory factory;

  public ContactReference(final ContactRecord modelContact,
      final ContactFactory factory) {
    super();
    this.modelContact = modelContact;
    this.factory = factory;
  }

  public ContactFactory getFactory() {
    return factory;
  }

  public ManagedContact getContact() {
    // A cached contact is reused only while it still exists; once it reports otherwise, a fresh
    // one is built from the record's personal identifier and id. A null record yields null even
    // when a stale cached contact is held.
    if (cachedContact != null && cachedContact.exists()) {
      // yes, we just use the cached version.
      return cachedContact;
    }
    if (modelContact == null) {
      return null;
    }
    cachedContact = resolveContact();
    return cachedContact;
  }

  private ManagedContact resolveContact() {
    return factory.createContact(modelContact.getPersonalIdentifier(),
        modelContact.getId());
  }

}
