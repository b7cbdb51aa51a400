/*
 * Builds a destination from a Contact, taking its personal identifier as display name and its id
 * as id; the one-argument form sets type TO, and a null contact throws.
 */
package com.selroria.core.message.impl;

import com.selroria.core.message.DestinationType;
import com.selroria.core.message.Destination;
import com.selroria.core.model.Contact;

public class ContactMessageDestination extends MessageDestination implements Destination {

    public ContactMessageDestination(Contact contact) {
        super(contact.getPersonalIdentifier(), contact.getId());
    }

    public ContactMessageDestination(Contact contact, DestinationType destinationType) {
        super(contact.getPersonalIdentifier(), contact.getId(), destinationType);
    }

}
