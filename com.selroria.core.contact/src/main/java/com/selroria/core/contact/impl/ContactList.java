/*
 * In-memory ContactQueryService over a fixed snapshot of contacts, answering every lookup by a
 * linear scan. Listener registration is ignored, and searchContacts returns null instead of a
 * collection.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactQueryService;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.IContactDetailItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Just a contact listing.
 */
public class ContactList implements ContactQueryService {

  private Collection contacts = null;

  public ContactList(final Collection contacts) {
    super();
    // Copies the input, so later changes to the caller's collection are not seen; a null
    // collection fails here.
    this.contacts = new ArrayList(contacts);
  }

  public void registerListener(final ContactChangeListener listener) {
    // do nothing.
  }

  public void unregisterListener(final ContactChangeListener listener) {
    // do nothing.
  }

  public Collection searchContacts(final String personalIdentifier,
      final String fullName, final boolean exactMatch) {
    // do nothing.
    return null;
  }

  public com.selroria.core.model.Contact getContactEntity(final int id) {
    com.selroria.core.model.Contact contact = null;
    // The first contact with the id wins; null when none matches.
    for (final Iterator iter = contacts.iterator(); iter.hasNext();) {
      final com.selroria.core.model.Contact con = (com.selroria.core.model.Contact)iter.next();
      if (con.getId() == id) {
        contact = con;
        break;
      }
    }
    return contact;
  }

  public IContactDetailItem getDetailItem(final int id) {
    IContactDetailItem detail = null;
    for (final Iterator iter = contacts.iterator(); iter.hasNext();) {
      // Here every element must be a ContactRecord, while the other lookups cast to model.Contact;
      // any other element type makes this cast fail.
      final ContactRecord con = (ContactRecord)iter.next();
      // Returns the first item found, scanning contacts in list order, or null if none has it.
      detail = con.getItemById(id);
      if (detail != null) {
        break;
      }
    }
    return detail;
  }

  public Collection getAllContacts() {
    // A fresh copy on each call, so callers cannot change this listing.
    return new ArrayList(contacts);
  }

  public Collection findContactsByName(final String personalIdentifier) {
    final Collection ret = new ArrayList();
    for (final Iterator iter = contacts.iterator(); iter.hasNext();) {
      final com.selroria.core.model.Contact con = (com.selroria.core.model.Contact)iter.next();
      // Exact, case-sensitive match; a contact with a null personal identifier makes this throw.
      if (con.getPersonalIdentifier().equals(personalIdentifier)) {
        ret.add(con);
      }
    }
    return ret;
  }

  public int getContactCount() {
    return contacts.size();
  }
}
