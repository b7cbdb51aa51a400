/*
 * Holds, in final fields, the contact item, display name and encoded identity key of a resolved
 * invitation sender; the key array is kept as passed.
 */
package com.selroria.core.contact.harvest.impl;

import com.selroria.core.model.IContactDetailItem;

/**
 * Helper class to keep necessary sender information.
 *
 */
class ResolvedSender {
  final IContactDetailItem contactItem;
  final String name;
  final byte[] identityKey;

  ResolvedSender(IContactDetailItem theContactItem, String theName, byte[] theIdentityKey) {
    contactItem = theContactItem;
    name = theName;
    identityKey = theIdentityKey;
  }// ResolvedSender()

}
