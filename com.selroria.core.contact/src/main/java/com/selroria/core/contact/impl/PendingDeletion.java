/*
 * Queued deletion pairing a contact with its personal identifier; ContactDeletionTask logs and
 * deletes the contact.
 */
package com.selroria.core.contact.impl;


class PendingDeletion {
  final String personalIdentifier;
  final com.selroria.core.model.Contact contact;

  PendingDeletion(final String personalIdentifier, final com.selroria.core.model.Contact contact) {
    this.personalIdentifier = personalIdentifier;
    this.contact = contact;
  }
}
