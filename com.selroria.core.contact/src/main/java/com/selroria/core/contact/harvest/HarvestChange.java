package com.selroria.core.contact.harvest;

import com.selroria.core.model.ChangeType;

/**
 * Represents a change in the harvest storage
 */
public interface HarvestChange
{
	/**
	 * The harvest that has changed
	 * @return The harvest
	 */
	public HarvestEntry getEntry();

	/**
	 * The type of change (add/update/remove)
	 * @return  the type of change
	 */
	public ChangeType getChangeType();

}
