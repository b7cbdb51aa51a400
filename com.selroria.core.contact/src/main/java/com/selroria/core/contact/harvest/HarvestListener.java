package com.selroria.core.contact.harvest;

import java.util.EventListener;

/**
 * Receives batches from the harvest storage, so one call may carry several changes.
 */
public interface HarvestListener extends EventListener
{
	/**
	 * Invoked when one or more changes are made in the harvest storage.
	 * 
	 * @param changeBatch
	 *            the change batch
	 */
	public void onChange(HarvestChangeBatch changeBatch);

}
