package com.selroria.core.account;

/**
 * Names one of the user's contacts, such as a sender chosen for an invitation, by its contact id.
 */
public class ContactKey {

  private final int contactId;

  public ContactKey(int contactId) {
    this.contactId = contactId;
  }

  public int getContactId() {
    return contactId;
  }

}
