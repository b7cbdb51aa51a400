/*
 * Keeps a group's contacts twice: in a list sorted by personal identifier, and in a map from
 * contact id to contact. The map answers membership and lookups by id without scanning the list.
 * Every read and change of either structure synchronizes on the list, which keeps the two in step.
 * Label and id are plain fields with no locking. The remaining query methods, apart from lookup by
 * id and count, throw UnsupportedOperationException.
 */
package com.selroria.core.contact.a.a;

import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultGroup implements ContactGroup {

    private String myLabel;
    private final List contacts = new ArrayList();
    /**
     * Holds the same contacts as the list, keyed by the contact id boxed as Integer. It is changed
     * only together with the list, under the list's lock.
     */
    private final Map contactsById = new HashMap();
    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;

    public void setLabelValue( String label ) {
        myLabel = label;
    }

    public String getLabel() {
        return myLabel;
    }

    public void setLabel( String label ) {
        setLabelValue( label );
    }

    public Collection getAllContacts() {
        synchronized( contacts ) {
            // Returns a read-only copy, so callers can iterate it while other threads change the
            // group.
            return Collections.unmodifiableList( new ArrayList( contacts ) );
        }
    }

    public void addContact( Contact contact ) {

        if( contact == null ) {
            return;
        }

        synchronized( contacts ) {
            // Rejects ids already present, contacts without a personal identifier, and negative
            // ids. For example, a second contact with id 7 is dropped even if it is a different
            // object.
            if( !isValidContact( contact, contactsById ) ) {
                return;
            }
            contacts.add( contact );
            contactsById.put( Integer.valueOf( contact.getId() ), contact );
            // The whole list is resorted after each add, so getAllContacts always sees it in
            // comparator order.
            sortContacts( contacts );
        }

    }

    public void removeContact( Contact contact ) {
        if( contact == null ) {
            return;
        }

        synchronized( contacts ) {
            // Only contacts whose id is already in the map are removed. An unknown contact changes
            // nothing.
            if( isKnown( contact, contactsById ) ) {
                contacts.remove( contact );
                contactsById.remove( Integer.valueOf( contact.getId() ) );
            }
        }
    }

    public void setContacts( Collection newContacts ) {

        synchronized( contacts ) {
            // Old contacts are cleared before the new ones are checked. Within newContacts, the
            // first contact with a given id wins and later duplicates are skipped.
            contacts.clear();
            contactsById.clear();
            for( Iterator i = newContacts.iterator(); i.hasNext(); ) {
                Contact contact = ( ( Contact )i.next() );
                if( !isValidContact( contact, contactsById ) ) {
                    continue;
                }

                contacts.add( contact );
                contactsById.put( Integer.valueOf( contact.getId() ), contact );
            }
            // Sorted once after all inserts, rather than after each contact.
            sortContacts( contacts );
        }
    }

    private static boolean isValidContact( Contact contact, Map contacts ) {
        // The null check must come before isKnown, which dereferences the contact.
        if( contact == null ) {
            return false;
        }

        if( isKnown( contact, contacts ) ) {
            return false;
        }

        if( contact.getPersonalIdentifier() == null ) {
            return false;
        }

        // Id 0 is accepted. Only negative ids fail.
        if( contact.getId()<0 ) {
            return false;
        }

        return true;

    }

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public String toString() {

        StringBuffer result = new StringBuffer();
        result.append( getClass().getSimpleName() ).append( "@" ).append( this.id ).append( ":" ).append( getLabel() );
        return result.toString();
    }

    /**
     * Always reports clean and ignores setDirty. GroupHandle tracks its own dirty flag.
     */
    public boolean isDirty() {
        return false;
    }

    public void setDirty( boolean dirty ) {

    }

    public boolean containsContact( Contact contact ) {
        synchronized( contacts ) {
            return isKnown( contact, contactsById );
        }
    }

    /**
     * The caller must pass a non-null contact. The map searched is contactsById.
     */
    private static boolean isKnown( Contact contact, Map contacts ) {
        return contacts.containsKey( Integer.valueOf( contact.getId() ) );
    }

    /**
     * sorts the contacts
     */
    public void resort() {
        // The list is otherwise sorted only on add and setContacts. This restores order after a
        // member's personal identifier changes, as GroupHandle.contactChanged does.
        synchronized( contacts ) {
            sortContacts( contacts );
        }
    }

    public void registerListener( ContactChangeListener listener ) {
        throw new UnsupportedOperationException();
    }

    public Contact getContactEntity( int id ) {
        synchronized( contacts ) {
            // The int is autoboxed to Integer, matching the keys that addContact stores. Unknown
            // ids give null.
            return ( Contact )contactsById.get( id );
        }

    }

    public IContactDetailItem getDetailItem( int itemId ) {
        throw new UnsupportedOperationException();

    }

    public Collection findContactsByName( String personalIdentifier ) {
        throw new UnsupportedOperationException();
    }

    public int getContactCount() {
        // Counts by building a full snapshot copy under the lock.
        return getAllContacts().size();
    }

    public void unregisterListener( ContactChangeListener listener ) {
        throw new UnsupportedOperationException();
    }

    public Collection searchContacts( String pattern, String qualifier, boolean exactMatch ) {
        throw new UnsupportedOperationException();
    }

    private static void sortContacts( List contacts ) {
        // A fresh comparator per sort. It orders by personal identifier, case-insensitively, with
        // nulls first.
        Collections.sort( contacts, new ContactIdComparator() );
    }

}
