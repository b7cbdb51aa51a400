/*
 * Orders contacts by personal identifier, ignoring case, for AudienceImpl's contact list, and
 * tolerates null identifiers.
 */
package com.selroria.core.audience.impl;

import com.selroria.core.model.Contact;

import java.util.Comparator;

class PersonalIdentifierComparator implements Comparator {

    public int comparePersonalIdentifiers(Contact c1, Contact c2) {

        String id1 = c1.getPersonalIdentifier();
        String id2 = c2.getPersonalIdentifier();

        // Nulls sort first: null against "anna" gives -1 and two nulls give 0; otherwise "Anna"
        // and "anna" compare as 0.
        if (id1 == null && id2 == null) {
            return 0;
        }
        if (id1 == null && id2 != null) {
            return -1;
        }
        if (id1 != null && id2 == null) {
            return 1;
        }

        return id1.compareToIgnoreCase(id2);
    }

    public int compare(Object c1, Object c2) {

        return comparePersonalIdentifiers((Contact) c1, (Contact) c2);
    }
}
