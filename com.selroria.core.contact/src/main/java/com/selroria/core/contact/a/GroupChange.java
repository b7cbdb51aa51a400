package com.selroria.core.contact.a;

import com.selroria.core.model.ChangeType;

import java.util.Collection;

/**
 * Pairs one group with the action taken on it and the contacts affected.
 */
public interface GroupChange {

	/**
	 * @return the affected group
	 */
	ContactGroup getGroup();

	/**
	 * @return the action taken on this group
	 */
	ChangeType getAction();

	/**
	 * @return the affected contacts
	 */
	Collection getChanges();
}
