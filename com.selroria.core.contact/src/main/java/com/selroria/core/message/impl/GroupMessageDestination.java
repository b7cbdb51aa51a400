/*
 * Builds a destination from a ContactGroup, taking its label as display name and its id as id; the
 * one-argument form sets type TO, and AudienceMessageDestination reuses both constructors.
 */
package com.selroria.core.message.impl;

import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.message.DestinationType;
import com.selroria.core.message.Destination;

public class GroupMessageDestination extends MessageDestination implements Destination {

    public GroupMessageDestination(ContactGroup contactGroup) {
        super(contactGroup.getLabel(), contactGroup.getId());
    }

    public GroupMessageDestination(ContactGroup contactGroup, DestinationType destinationType) {
        super(contactGroup.getLabel(), contactGroup.getId(), destinationType);
    }

}
