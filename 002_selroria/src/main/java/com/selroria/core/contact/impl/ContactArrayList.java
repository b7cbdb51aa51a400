package com.selroria.core.contact.impl;

import com.selroria.core.model.ContactEntity;

import java.util.Arrays;

/**
 * Just a listing
 */
public class ContactArrayList extends ContactList {

  public ContactArrayList(final ContactEntity[] contacts) {
    // The superclass copies the array's list view, so later array writes are not seen.
    super(Arrays.asList(contacts));
  }
}
