package com.selroria.core.contact;

import com.selroria.common.storage.Storable;
import com.selroria.core.model.Contact;

/**
 * The contact store, registered under the storage name "ContactStorage": all contacts in memory,
 * backed by the database.
 */
public interface ContactManager extends Storable, ContactQueryService, ContactRepository {

	/**
	 * @return the contact of the user
	 */
	SelfContact getSelf();

	/**
	 * Creates and stores a new contact for the personal identifier; an identifier already taken
	 * gets the new contact's id appended.
	 */
	Contact getContactByIdentifier(String identifier);

	/**
	 * @return the contact with this id, or null
	 */
	Contact findContactById(int id);

	/**
	 * Deletes the contact, with its detail items, from the storage.
	 */
	void deleteContact(Contact contact);
}
