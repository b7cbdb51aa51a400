package com.selroria.core.messagebox;

import com.selroria.core.model.Contact;

/**
 * Looks up contacts for a message.
 * 
 */
public interface MessageModelLookup {

	/**
	 * Returns every contact matching the given login-context string.
	 */
	public abstract Contact[] findContacts(String aloginContextString);

}
