package com.selroria.core.contact.impl.storage;

import com.selroria.core.contact.impl.ContactFactory;
import com.selroria.core.contact.impl.ManagedContact;
import com.selroria.core.contact.impl.NullSafeObjects;

/**
 * Finds known contacts by id and personal identifier.
 */
class ContactFinder implements ContactFactory {
    final ContactStorage2 contacts;

    ContactFinder(ContactStorage2 storage){
        this.contacts=storage;
    }

    /**
     * Return the known contact with the specified id and personal identifier, or
     * null if there is none.
     */
    public ManagedContact createContact(String personalIdentifier, int id){
        // The self contact matches on id alone; its personal identifier is not compared.
        if(id==contacts.selfContact.getId())
            return contacts.selfContact;

        ManagedContact c=contacts.findContactById(id);

        // Any other contact must match both id and personal identifier, with two nulls counting as
        // equal. A mismatch yields null.
        if(c!=null && NullSafeObjects.equals(personalIdentifier,c.getPersonalIdentifier())){
            return c;
        }
        else
            return null;
    }
}
