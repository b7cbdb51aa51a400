/*
 * Holds the plain state of one audience: a label, metadata flags, a contact list sorted by
 * personal identifier alongside an id-keyed map, and an identiset list sorted by label. Every
 * method that reads or changes contacts does so while holding the lock on the contacts list, and
 * every method that reads or changes identisets holds the lock on the identisets list. Add and set
 * operations filter their input through canAddContact and canAddIdentiset, which drop nulls,
 * duplicates and entries lacking an id or sort key. No events are fired here;
 * notifyContactsChanged and notifyIdentisetsChanged only re-sort, and the query methods this class
 * cannot serve throw UnsupportedOperationException.
 */
package com.selroria.core.audience.impl;

import com.selroria.core.audience.Audience;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.common.storage.locator.StorageLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudienceImpl implements Audience {

    private String myLabel;

    /**
     * Also the lock for contactsById, which must hold the same contacts keyed by their boxed id;
     * the list is re-sorted after addContact and notifyContactsChanged.
     */
    private final List contacts = new ArrayList();

    /**
     * Membership is tested here by id, not by equals, so two distinct Contact objects with the
     * same id count as one.
     */
    private final Map contactsById = new HashMap();

    /**
     * Also its own lock; the list is re-sorted by label after addIdentiset and
     * notifyIdentisetsChanged.
     */
    private final List identisets = new ArrayList();

    /**
     * Stays -1 until setId, so a fresh instance prints as AudienceImpl@-1:null.
     */
    private int id = -1;

    private int contactDetailItemId;

    private String entityName;

    public boolean hidden;

    public boolean searchable;

    public boolean visible;

    private String description;

    public AudienceImpl() {

    }

    public void storeLabel(String newLabel) {

        myLabel = newLabel;
    }

    public String getLabel() {

        return myLabel;
    }

    public void setLabel(String newLabel) {

        storeLabel(newLabel);
    }

    public Collection getAllContacts() {

        synchronized (contacts) {
            // Returns a read-only copy taken under the lock. It does not follow later changes.
            return Collections.unmodifiableList(new ArrayList(contacts));
        }
    }

    /**
     * Null and every contact rejected by canAddContact are ignored without error; after an add,
     * the whole list is re-sorted.
     */
    public void addContact(Contact c) {

        if (c == null) {
            return;
        }

        synchronized (contacts) {
            if (!canAddContact(c, contactsById)) {
                return;
            }

            contacts.add(c);
            // A new Integer key equals the autoboxed lookups in containsContactId and
            // getContactEntity, because Integer compares by value.
            contactsById.put(new Integer(c.getId()), c);
            sortContacts(contacts);
        }
    }

    public void removeContact(Contact c) {

        if (c == null) {
            return;
        }

        synchronized (contacts) {
            // Membership is decided by id; the list entry is then removed by the contact's equals
            // and the map entry by id.
            if (containsContactId(c, contactsById)) {
                contacts.remove(c);
                contactsById.remove(new Integer(c.getId()));
            }
        }
    }

    /**
     * Replaces both collections under one lock, and no sort runs here, so the list keeps the input
     * order.
     */
    public void setContacts(Collection newContacts) {

        synchronized (contacts) {
            contacts.clear();
            contactsById.clear();

            for (Iterator i = newContacts.iterator(); i.hasNext();) {
                Contact c = (Contact) i.next();

                // Checking against the map being filled drops repeated ids: for two contacts with
                // id 7, the first one kept wins.
                if (!canAddContact(c, contactsById)) {
                    continue;
                }

                contacts.add(c);
                contactsById.put(new Integer(c.getId()), c);
            }
        }
    }

    /**
     * Tests whether the incoming contact can be added or not. Adding is not
     * allowed if the contacts with the following properties: <ul>
     * <li>contact is null</li>
     * <li>contact is already in the list of contacts</li>
     * <li>contact doesn't have a personal identifier</li>
     * <li>contact doesn't have a valid id (identified by: not negative)</li>
     * <ul>
     * 
     * @param c
     * @param tmpContactsById
     * @return
     */
    private static boolean canAddContact(Contact c, Map tmpContactsById) {

        if (c == null) {
            return false;
        }

        if (containsContactId(c, tmpContactsById)) {
            return false;
        }
        
        if (c.getPersonalIdentifier() == null) {
            return false;
        }

        if (c.getId() < 0) {
            return false;
        }

        return true;
    }

    /**
     * A copy taken under the lock, so callers may change it without touching the audience.
     */
    public List getIdentisets() {

        synchronized (identisets) {
            return new ArrayList(identisets);
        }
    }

    public void addIdentiset(Identiset s) {

        if (s == null) {
            return;
        }

        synchronized (identisets) {
            // List.contains uses equals, so an equal identiset already present is not added twice.
            if (!canAddIdentiset(s, identisets)) {
                return;
            }

            identisets.add(s);
            sortIdentisets(identisets);
        }
    }

    public void removeIdentiset(Identiset s) {

        if (s == null) {
            return;
        }
        synchronized (identisets) {
            identisets.remove(s);
        }
    }

    public void setIdentisets(List newIdentisets) {

        synchronized (identisets) {
            identisets.clear();

            for (Iterator i = newIdentisets.iterator(); i.hasNext();) {
                Identiset s = (Identiset) i.next();
                    // Testing against the list being rebuilt drops repeats; unlike addIdentiset,
                    // nothing is sorted, so the input order stays.
                    if (!canAddIdentiset(s, identisets)) {
                        continue;
                    }
                identisets.add(s);

            }
        }
    }

    /**
     * Tests whether a certain identiset can be added to a list of identisets.
     * The criteria are the following:
     * <ul>
     * <li>Identiset must not be null</li>
     * <li>Identiset must not already be included in the passed list of
     * identisets</li>
     * <li>Identiset must have a valid id (!= 0)</li>
     * <li>Identiset must have a valid label (!= null)</li>
     * </ul>
     * 
     * @param identiset
     * @return
     */
    private static boolean canAddIdentiset(Identiset identiset, List list) {

        if (identiset == null) {
            return false;
        }
        if (list.contains(identiset)) {
            return false;
        }
        if (identiset.getId() == 0) {
            return false;
        }
        // LabelComparator calls compareToIgnoreCase on both labels, so a null label would make
        // sorting throw.
        if (identiset.getLabel() == null) {
            return false;
        }

        return true;
    }

    public int getId() {

        return id;
    }

    public void setId(int id) {

        this.id = id;
    }

    /**
     * Returns a String in the following format: AudienceImpl@id:label
     * 
     */
    public String toString() {

        return getClass().getSimpleName() + "@" + id + ":" + getLabel();
    }

    /**
     * Always false, and setDirty has no effect here; AudienceWrapper keeps its own dirty flag.
     */
    public boolean isDirty() {

        return false;
    }

    public void setDirty(boolean dirty) {

    }

    public String getEntityName() {

        return entityName;
    }

    public void setEntityName(String entityName) {

        this.entityName = entityName;
    }

    public int getContactDetailItemId() {

        return contactDetailItemId;
    }

    public void setContactDetailItemId(int contactDetailItemId) {

        this.contactDetailItemId = contactDetailItemId;
    }

    /**
     * Looks up ContactStorage through StorageLocator and reads the URI from the self entry's
     * detail item with this audience's contactDetailItemId. Any exception is printed and leaves
     * the result null, as does a missing item.
     */
    public String getIdentityUri(boolean stripPrefix) {

        String identityUriString = null;
        try {
            ContactManager storage = (ContactManager) StorageLocator.getStorage("ContactStorage");
            IContactDetailItem item = storage.getSelf().getItemById(getContactDetailItemId());
            if(item!=null) {
                identityUriString = item.getIdentityURI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (stripPrefix && identityUriString != null && identityUriString.length() > 0) {
            identityUriString = identityUriString.substring(identityUriString.indexOf("identity://")
                    + "identity://".length());
        }

        return identityUriString;
    }

    public boolean containsContact(Contact contact) {

        synchronized (contacts) {
            return containsContactId(contact, contactsById);
        }
    }

    /**
     * Compares by reference (==), while canAddIdentiset uses equals, so an equal but distinct
     * instance counts as absent here.
     */
    public boolean containsIdentiset(Identiset identiset) {

        boolean containsIdentiset = false;

        synchronized (identisets) {
            for (Iterator i = identisets.iterator(); i.hasNext();) {
                Identiset containedIdentiset = (Identiset) i.next();
                if (containedIdentiset == identiset) {
                    containsIdentiset = true;
                    break;
                }
            }
        }

        return containsIdentiset;
    }

    /**
     * Returns true if the id field of a contact is found in the passed Map.
     * 
     * @param contact
     * @param tmpContactsById
     * @return
     */
    private static boolean containsContactId(Contact contact, Map tmpContactsById) {

        // contact.getId() is autoboxed to an Integer, which matches the keys put by addContact and
        // setContacts.
        return tmpContactsById.containsKey(contact.getId());
    }

    public boolean isHidden() {

        return hidden;
    }

    public boolean isSearchable() {

        return searchable;
    }

    public boolean isVisible() {

        return visible;
    }

    public void setHidden(boolean b) {

        this.hidden = b;
    }

    public void setSearchable(boolean b) {

        this.searchable = b;

    }

    public void setVisible(boolean b) {

        this.visible = b;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    /**
     * The list order depends on each identiset's label, so this re-sorts after an identiset
     * changes elsewhere.
     */
    public void notifyIdentisetsChanged() {
        synchronized (identisets) {
            sortIdentisets(identisets);
        }

    }

    public void notifyContactsChanged() {

        synchronized (contacts) {
            sortContacts(contacts);
        }
    }

    /**
     * Listener registration lives in AudienceWrapper's own registry; the plain state object does
     * not support it.
     */
    public void registerListener(ContactChangeListener listener) {

        throw new UnsupportedOperationException();
    }

    /**
     * A simple look-up the hash map which stores all contacts of this
     * audience.
     */
    public Contact getContactEntity(int contactId) {

        synchronized (contacts) {
            // The int is autoboxed to an Integer key; null is returned when no contact has that
            // id.
            return (Contact) contactsById.get(contactId);
        }
    }

    public IContactDetailItem getDetailItem(int detailItemId) {

        throw new UnsupportedOperationException();
    }

    public Collection findContactsByName(String name) {

        throw new UnsupportedOperationException();
    }

    /**
     * Counts a fresh copy taken under the contacts lock.
     */
    public int getContactCount() {

        return getAllContacts().size();
    }

    public void unregisterListener(ContactChangeListener listener) {

        throw new UnsupportedOperationException();
    }

    public Collection searchContacts(String query, String fieldName, boolean fuzzySearch) {

        throw new UnsupportedOperationException();
    }

    private static void sortIdentisets(List identisets) {

        // Sorts case-insensitively by label, so "beta", "Alpha" becomes "Alpha", "beta"; a new
        // comparator is made on each call.
        Collections.sort(identisets, new LabelComparator());
    }

    private static void sortContacts(List contacts) {

        // Null personal identifiers would sort first, but canAddContact keeps them out of the
        // list.
        Collections.sort(contacts, new PersonalIdentifierComparator());
    }

}
