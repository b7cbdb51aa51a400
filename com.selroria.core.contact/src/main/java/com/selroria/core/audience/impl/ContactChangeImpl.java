/*
 * Pairs a contact with a change type for AudienceWrapper's contact adds and removes; the storage
 * receives it inside a one-item collection and no setters exist.
 */
package com.selroria.core.audience.impl;

import com.selroria.core.audience.ContactChange;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

class ContactChangeImpl implements ContactChange {

    private Contact contact;

    private ChangeType changeType;

    public ContactChangeImpl(Contact contact, ChangeType changeType) {

        this.contact = contact;
        this.changeType = changeType;
    }

    public Contact getContact() {

        return contact;
    }

    public ChangeType getChangeType() {

        return changeType;
    }
}
