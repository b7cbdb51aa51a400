/*
 * Collects pending contact sections in two insertion-ordered maps keyed by PendingKey, one for
 * self contacts and one for others. A section whose key equals an existing one has its detail
 * items merged into the stored section instead of being added. This way compatible changes for one
 * contact end up as a single entry.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.core.contact.SelfContact;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Used to store self and other contact fields to be stored.
 *
 */
class PendingRecords {

	private LinkedHashMap contacts = new LinkedHashMap();
	private LinkedHashMap selfContacts = new LinkedHashMap();
	
	final void add(ContactSection section) {
		if (section.getEntity() instanceof SelfContact) {
			addTo(section, selfContacts);
		}
		else {
			addTo(section, contacts);
		}
	}

	private void addTo(ContactSection section, Map pendingMap) {
		synchronized (pendingMap) {
			PendingKey pk = new PendingKey(section);
			ContactSection pendingSection = (ContactSection)pendingMap.get(pk);
			if (pendingSection == null) {
				pendingMap.put(pk, section);
			}
			else {
				// The later section's items move into the earlier one, which keeps its original
				// position in the map.
				pendingSection.addItems(section.getDetailItems());
			}
		}
	}

	final boolean hasContacts() {
		synchronized (contacts) {
			return !contacts.isEmpty();
		}
	}

	final boolean hasSelfContacts() {
		synchronized (selfContacts) {
			return !selfContacts.isEmpty();
		}
	}

	final Collection getContacts() {
		synchronized (contacts) {
			// Returns the map's live values view in insertion order, which also shows later
			// additions.
			return contacts.values();
		}
	}

	final Collection getSelfContacts() {
		synchronized (selfContacts) {
			return selfContacts.values();
		}
	}

	final boolean isEmpty() {
		return !hasContacts() && !hasSelfContacts();
	}
}
