package com.selroria.core.contact.a;

import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

/**
 * Captures a change of a contact.
 *
 */
public interface ContactChange {
	/**
	 * @return the changed contact
	 */
	Contact getContact();

	/**
	 * @return the action taken on the contact
	 */
	ChangeType getAction();
}
