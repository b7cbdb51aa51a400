package com.selroria.core.contact;

import java.util.Collection;

/**
 * One batch of contact changes as delivered to a {@link ContactChangeListener}: the reason of the
 * batch and its members, one {@link ContactDetailsSource} for each changed contact.
 */
public interface ContactGroup {

	/**
	 * @return the reason of the changes, "Manual" when none was given
	 */
	String getGroupName();

	/**
	 * @return the {@link ContactDetailsSource}s of this batch
	 */
	Collection getMembers();
}
