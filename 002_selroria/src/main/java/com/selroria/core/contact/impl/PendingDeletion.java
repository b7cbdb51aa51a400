package com.selroria.core.contact.impl;

import com.selroria.core.model.ContactEntity;

/**
 * Pairs a contact to delete with its personal identifier; both are fixed at construction.
 */
class PendingDeletion {
  final String personalIdentifier;
  final ContactEntity contact;

  PendingDeletion(final String personalIdentifier, final ContactEntity contact) {
    this.personalIdentifier = personalIdentifier;
    this.contact = contact;
  }
}
