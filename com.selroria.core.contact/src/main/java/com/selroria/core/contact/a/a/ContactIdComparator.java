/*
 * Orders contacts by personal identifier, ignoring case, with null identifiers placed before all
 * non-null ones. DefaultGroup uses it to keep its contact list sorted.
 */
package com.selroria.core.contact.a.a;

import com.selroria.core.model.Contact;

import java.util.Comparator;

/**
 * Compares two contacts via their personal identifiers.
 */
class ContactIdComparator implements Comparator {

    public int comparePersonalIdentifiers(Contact contactA, Contact contactB ) {
        Contact contact1 = contactA;
        Contact contact2 = contactB;

        String personalIdentifier1 = contact1.getPersonalIdentifier();
        String personalIdentifier2 = contact2.getPersonalIdentifier();
        // Two null identifiers tie. A single null sorts first, so comparing (null, "bob") gives -1
        // and ("bob", null) gives 1.
        if( personalIdentifier1 == null && personalIdentifier2 == null ) {
            return 0;
        }

        if( personalIdentifier1 == null && personalIdentifier2 != null ) {
            return -1;
        }

        if( personalIdentifier1 != null && personalIdentifier2 == null ) {
            return 1;
        }

        // Case is ignored, so "Anna" and "anna" compare as 0 and keep their insertion order under
        // the stable Collections.sort.
        return personalIdentifier1.compareToIgnoreCase( personalIdentifier2 );
    }

	/**
	 * Raw Comparator entry point. Any argument that is not a Contact raises ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		return this.comparePersonalIdentifiers((Contact) o1, (Contact) o2);
	}
}
