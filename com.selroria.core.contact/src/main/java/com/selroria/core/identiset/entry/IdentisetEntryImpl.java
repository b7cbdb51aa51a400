/*
 * Holds one exchange record: a contact, its audiences collection, a creation timestamp and a
 * numeric id. The constructor stamps the current time in milliseconds. The id stays 0 until setId
 * is called. The contact and audiences are kept as the given references.
 */
package com.selroria.core.identiset.entry;

import com.selroria.core.identiset2.IdentisetEntry;
import com.selroria.core.model.Contact;

import java.util.Collection;

public class IdentisetEntryImpl implements IdentisetEntry {
  public IdentisetEntryImpl(Contact contact, Collection audiences) {
    this.contact = contact;
    this.audiences = audiences;
    // The time is taken when the object is built, not when it is stored.
    this.timestamp = new Long(System.currentTimeMillis());
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public Collection getAudiences() {
    return audiences;
  }

  public void setAudiences(Collection audiences) {
    this.audiences = audiences;
  }

  public Contact getContact() {
    return contact;
  }

  public void setContact(Contact contact) {
    this.contact = contact;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  private Contact contact;
  private Collection audiences;
  private Long timestamp;
  private int id;
}
