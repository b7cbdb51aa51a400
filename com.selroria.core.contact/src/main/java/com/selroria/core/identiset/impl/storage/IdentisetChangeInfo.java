/*
 * Holds, unchanged, the item collection and label of one identity-set change. The label is handed
 * to listeners as the invitation text.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.core.identiset.IdentisetInfo;

import java.util.Collection;

/**
 * The collection is stored by reference, not copied.
 */
class IdentisetChangeInfo implements IdentisetInfo {

	private final Collection items;

	private final String label;

	public IdentisetChangeInfo(Collection items, String label) {
		this.items = items;
		this.label = label;
	}

	public Collection getIdentityItems() {
		return items;
	}

	public String getInvitationText() {
		return label;
	}
}
