package com.selroria.core.contact.harvest;

import java.util.Collection;

/**
 * The changes delivered in one notification, together with the label of the task that produced
 * them.
 */
public interface HarvestChangeBatch
{
	/**
	 * @return All the changes in this batch
	 */
	public Collection getChanges();

	/**
	 * The reason these changes occurred.
	 * 
	 * @return The reason
	 */
	public String getReason();
}
