package com.selroria.core.endorsement.storage;

import com.selroria.core.endorsement.EndorsementGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the pending endorsement changes and the reason for them
 */
class ChangeSet implements EndorsementGroup {
	/**
	 * This is the list as passed in, not a copy. EndorsementStorage swaps in a fresh pending list
	 * after notifying, so this list stays as it was sent.
	 */
	private final ArrayList entries;
	private final String reason;
	
	
	/**
	 * @param entries the entries that changed
	 * @param reason the reason for the change
	 */
	public ChangeSet(ArrayList entries, String reason) {
		this.entries = entries;
		this.reason = reason;
	}
	
	/**
	 * @return Collection
	 */
	public Collection getItems() {
		return entries;
	}
	
	/**
	 * @return String
	 */
	public String getName() {
		return reason;
	}
}
