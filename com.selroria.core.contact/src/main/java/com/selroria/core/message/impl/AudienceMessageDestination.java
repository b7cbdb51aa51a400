/*
 * Marks a group destination as an audience, adding no state or behaviour of its own.
 */
package com.selroria.core.message.impl;

import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.message.DestinationType;

public class AudienceMessageDestination extends GroupMessageDestination {

    /**
     * Leaves the type at TO through the parent constructors.
     */
    public AudienceMessageDestination(ContactGroup contactGroup) {
        super(contactGroup);
    }

    public AudienceMessageDestination(ContactGroup contactGroup, DestinationType destinationType) {
        super(contactGroup, destinationType);
    }

}
