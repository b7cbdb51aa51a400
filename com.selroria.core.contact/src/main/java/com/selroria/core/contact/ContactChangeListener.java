package com.selroria.core.contact;

import java.util.EventListener;

/**
 * Receives the changes of contacts from the store it is registered with.
 */
public interface ContactChangeListener extends EventListener {

	/**
	 * Called once for each batch of changes; the members of the event are the changed
	 * {@link ContactDetailsSource}s.
	 */
	void contactChanged(ContactGroup event);
}
