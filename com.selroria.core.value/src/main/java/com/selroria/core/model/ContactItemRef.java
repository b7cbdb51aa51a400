/*
 * Pairs a contact with the id of one of its detail items, so that a single item can be passed
 * around, sorted and compared apart from its contact.
 */
package com.selroria.core.model;

public class ContactItemRef {

    private Contact contact;
    private int id;

    public ContactItemRef(Contact contact, int id) {
        this.contact = contact;
        this.id = id;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof ContactItemRef) {
            ContactItemRef other2 = (ContactItemRef) other;
            // Two refs are equal only when both hold a contact, the contact ids match and the item
            // ids match; a ref with a null contact equals no ref, not even itself.
            if (contact != null && other2.getContact() != null) {
                result = contact.getId() == other2.getContact().getId() && id == other2.getId();
            }
        }
        return result;
    }

}
