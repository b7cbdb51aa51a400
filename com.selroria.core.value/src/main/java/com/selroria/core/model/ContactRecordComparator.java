/*
 * Orders item refs first by the contact's personal identifier, ignoring case, and then ranks email
 * address items ahead of skype id items, with all other fields after both. Refs with no contact
 * sort last, and contacts with no identifier sort first.
 */
package com.selroria.core.model;

import java.util.Comparator;

public class ContactRecordComparator implements Comparator {

    public ContactRecordComparator() {

    }

    public int compareRecords(ContactItemRef rec1, ContactItemRef rec2) {
        Contact contact1 = rec1.getContact();
        Contact contact2 = rec2.getContact();
        // A null contact sorts after any contact that is present, and two null contacts compare
        // equal.
        if (contact1 == null) {
            return contact2 != null ? 1 : 0;
        }
        if (contact2 == null) {
            return -1;
        }
        String personalIdentifier1 = contact1.getPersonalIdentifier();
        String personalIdentifier2 = contact2.getPersonalIdentifier();
        if (personalIdentifier1 == null) {
            return personalIdentifier2 != null ? -1 : 0;
        }
        if (personalIdentifier2 == null)
            return 1;
        // For example "anna" sorts before "Bob", while "ANNA" and "anna" compare equal here and
        // fall through to the field checks.
        int compare = personalIdentifier1.compareToIgnoreCase(personalIdentifier2);
        if (compare != 0)
            return compare;
        IContactDetailItem item1 = contact1.getItemById(rec1.getId());
        IContactDetailItem item2 = contact2.getItemById(rec2.getId());
        // Each item is looked up by its ref's id on its own contact. An emailaddress field goes
        // before any other field, a skypeid field goes before the remaining fields, and two items
        // of the same rank give zero.
        if (item1.getContactFieldId().equals("emailaddress") && !item2.getContactFieldId().equals("emailaddress"))
            return -1;
        if (!item1.getContactFieldId().equals("emailaddress") && item2.getContactFieldId().equals("emailaddress"))
            return 1;
        if (item1.getContactFieldId().equals("skypeid") && !item2.getContactFieldId().equals("skypeid"))
            return -1;
        if (!item1.getContactFieldId().equals("skypeid") && item2.getContactFieldId().equals("skypeid"))
            return 1;
        else return 0;
    }

    /**
     * Raw Comparator entry point; both arguments are cast, so every element being sorted must be a
     * ContactItemRef.
     */
    public int compare(Object o1, Object o2) {
        return compareRecords((ContactItemRef) o1, (ContactItemRef) o2);
    }

}
