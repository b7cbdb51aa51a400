/*
 * Holds a contact together with the ChangeType applied to it. GroupHandle creates one for each
 * contact added to or removed from a group and passes it to the storage in a one-element
 * collection.
 */
package com.selroria.core.contact.a.a;

import com.selroria.core.contact.a.ContactChange;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

class ContactChangeImpl implements ContactChange {

    private Contact contact;
    private ChangeType action;

    public ContactChangeImpl( Contact contact, ChangeType action ) {
        this.contact = contact;
        this.action = action;
    }

    public Contact getContact() {
        return this.contact;
    }

    public ChangeType getAction() {
        return this.action;
    }
}
