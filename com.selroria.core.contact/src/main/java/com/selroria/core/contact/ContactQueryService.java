package com.selroria.core.contact;

import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;

import java.util.Collection;

/**
 * Read access to a set of contacts (the contact store, a group, an audience), with change
 * notification.
 */
public interface ContactQueryService {

	/**
	 * Registers a listener for the changes of the contacts of this set.
	 */
	void registerListener(ContactChangeListener listener);

	void unregisterListener(ContactChangeListener listener);

	/**
	 * Searches the identities of the detail items.
	 *
	 * @param pattern the identity, or a LIKE pattern when exactMatch is false
	 * @param qualifier the contact field id the items must have, or null for any
	 * @return the matches
	 */
	Collection searchContacts(String pattern, String qualifier, boolean exactMatch);

	/**
	 * @return the contact with this id, or null
	 */
	Contact getContactEntity(int id);

	/**
	 * @return the detail item with this id, or null
	 */
	IContactDetailItem getDetailItem(int id);

	/**
	 * @return all contacts of this set
	 */
	Collection getAllContacts();

	/**
	 * @return the contacts with this personal identifier
	 */
	Collection findContactsByName(String name);

	/**
	 * @return the number of contacts of this set
	 */
	int getContactCount();
}
