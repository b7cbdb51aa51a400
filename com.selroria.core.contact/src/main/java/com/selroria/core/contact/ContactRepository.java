package com.selroria.core.contact;

/**
 * The contact store as seen by those who follow the changes of the self contact.
 */
public interface ContactRepository {

	/**
	 * Registers a listener for the changes of the self contact.
	 */
	void addContactChangeListener(ContactChangeListener listener);

	void removeContactChangeListener(ContactChangeListener listener);
}
