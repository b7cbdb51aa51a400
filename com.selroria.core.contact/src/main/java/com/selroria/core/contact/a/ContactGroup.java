package com.selroria.core.contact.a;

import com.selroria.core.contact.ContactQueryService;
import com.selroria.core.model.Contact;

import java.util.Collection;

/**
 * Represents a group of contacts. A group always contains zero or more contacts (see {@link #getAllContacts()}).
 *
 */
public interface ContactGroup extends ContactQueryService {

	/**
	 * @return name of the group, can be <code>null</code> if no name has
	 *         been set
	 */
	String getLabel();

	/**
	 * Sets name of the group
	 *
	 * @param label name of the group
	 */
	void setLabel(String label);

	/**
	 * @return a read-only collection of contained Contacts
	 */
	Collection getAllContacts();

	/**
	 * Adds a contact to the group
	 */
	void addContact(Contact contact);

	/**
	 * Remove a contact from the group
	 */
	void removeContact(Contact contact);

	/**
	 * sets the contacts of the group
	 *
	 * @param contacts
	 *            collection of contacts, any previous contacts are discarded.
	 */
	void setContacts(Collection contacts);

	/**
	 * @return the id of the group
	 */
	int getId();

	/**
	 * @return the dirty flag of the group
	 */
	boolean isDirty();

    /**
     * Sets the dirty flag of the group.
     */
	void setDirty(boolean dirty);

	/**
	 * @return true if the specified contact belongs to this group
	 */
	boolean containsContact(Contact contact);
}
