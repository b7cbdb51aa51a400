/*
 * Bundles a label with a member collection as a ContactGroup; the collection passed to the
 * constructor is stored and returned as is, not copied.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.core.contact.ContactGroup;

import java.util.Collection;

class ContactLabelGroup implements ContactGroup {

    private final String label;
    private final Collection items;


    public ContactLabelGroup(Collection items, String label) {
        this.items = items;
        this.label = label;
    }    

    public String getGroupName() {
        return label;
    }

    public Collection getMembers() {
        return items;
    }
}
