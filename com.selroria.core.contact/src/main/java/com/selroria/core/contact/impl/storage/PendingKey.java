package com.selroria.core.contact.impl.storage;

import com.selroria.core.contact.impl.ContactWrapper;
import com.selroria.core.model.ChangeType;

/**
 * Used as a key for storing self and other contact fields to be stored.
 *
 */
class PendingKey {

	private ContactWrapper contactRef;
	private ChangeType ownerType;
	
	/**
	 * Key is the section's account plus its change type.
	 */
	public PendingKey(ContactSection section) {
		this.ownerType = section.getDetailItem();
		this.contactRef = section.getAccount();
	}
	
	/**
	 * ADDED and REMOVED each match only themselves. Any other two types count as compatible, so
	 * pending changes of those kinds for one contact merge into one entry.
	 */
	private boolean isCompatible(ChangeType a, ChangeType b) {
		if (a == b) {
			return true;
		}
		else if (a == ChangeType.ADDED || a == ChangeType.REMOVED ||
				b == ChangeType.ADDED || b == ChangeType.REMOVED) {
			return false;
		}
		return true;
	}

	public boolean equals(Object o) {
		if (o instanceof PendingKey) {
			PendingKey pk = (PendingKey)o;
			if (contactRef == pk.contactRef && isCompatible(ownerType, pk.ownerType)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Must agree with equals: every type except REMOVED hashes as CHANGED, so compatible keys
	 * land in the same bucket. contactRef must not be null.
	 */
	public int hashCode() {
		int m = 31;
		int h = m * contactRef.hashCode();
		return h + typeHash(ownerType);
	}
	
	private int typeHash(ChangeType type) {
		if (type == ChangeType.REMOVED) {
			return type.hashCode();
		}
		else {
			return ChangeType.CHANGED.hashCode();
		}
	}
	
}
