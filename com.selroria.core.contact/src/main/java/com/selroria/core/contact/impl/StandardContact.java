/*
 * Contact that also serves as a SelfContact, built from an item remover, matcher and factory like
 * any Contact.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.SelfContact;

public class StandardContact extends Contact implements SelfContact {

  public StandardContact(final ContactItemRemover itemRemover,
      final ContactMatcher matcher, final ContactFactory factory) {
    super(itemRemover, matcher, factory);
  }
}
