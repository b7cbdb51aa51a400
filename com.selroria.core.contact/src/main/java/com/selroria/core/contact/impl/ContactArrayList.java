/*
 * Builds a contact listing from an array of model contacts; the array is wrapped as a list and
 * then copied by ContactList.
 */
package com.selroria.core.contact.impl;


import java.util.Arrays;

/**
 * Just a listing
 */
public class ContactArrayList extends ContactList {

  public ContactArrayList(final com.selroria.core.model.Contact[] contacts) {
    super(Arrays.asList(contacts));
  }
}
