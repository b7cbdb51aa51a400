/*
 * Collects contacts as a storage load delivers them through accept, building fresh lookup maps for
 * the owning ContactStorage2. A StandardContact becomes the owner's self contact; each
 * ContactProfile is wrapped in a ContactProxy, reusing the proxy already held under the same id.
 * Any other kind of contact is ignored.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.contact.impl.ContactDetailProxy;
import com.selroria.core.contact.impl.ContactProfile;
import com.selroria.core.contact.impl.ContactProxy;
import com.selroria.core.contact.impl.Contact;
import com.selroria.core.contact.impl.StandardContact;

import java.util.LinkedHashMap;

/**
 * Callback capturing loaded contacts
 */
class ContactLoadCallback implements MetricsSink {

	final ContactStorage2 owner;
	/**
	 * May be null; it is only read here, never changed.
	 */
	private final LinkedHashMap previousById;
	private final LinkedHashMap loadedById;
	private final LinkedHashMap loadedByIdentifier;

	ContactLoadCallback(ContactStorage2 owner, LinkedHashMap oldsById,
			LinkedHashMap newsById, LinkedHashMap newsByIdentifier) {
		super();
		this.owner = owner;
		this.previousById = oldsById;
		this.loadedById = newsById;
		this.loadedByIdentifier = newsByIdentifier;
	}

	public void onContactLoaded(Contact contact) {
		if (contact instanceof StandardContact) {
			 owner.selfContact = new ContactDetailProxy((StandardContact)contact, owner, true);
		}
		else if (contact instanceof ContactProfile) {
			//select from old map first in order to reuse instances
			int id = contact.getId();

			// Reusing the proxy keeps existing references valid, now pointing at the freshly
			// loaded contact.
			ContactProxy proxy = previousById == null? null :
				(ContactProxy) previousById.get(id);

			if (proxy == null) {
				proxy = new ContactProxy((ContactProfile) contact, owner, true);
			}
			else {
				proxy.setContact(contact);
			}
			loadedById.put(id, proxy);
			// A repeated identifier overwrites the earlier entry here, while the id map keeps
			// both.
			loadedByIdentifier.put(contact.getPersonalIdentifier(), proxy);
		}
	}

	public void accept(Object o) {
		// A non-Contact argument fails with ClassCastException.
		onContactLoaded((Contact) o);
	}
}
