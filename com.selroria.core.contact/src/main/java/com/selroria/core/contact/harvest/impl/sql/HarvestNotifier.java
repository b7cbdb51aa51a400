/*
 * Carries one change batch to listeners: the registry passes each listener to notify, which casts
 * it and hands it the same batch through onChange.
 */
package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.contact.harvest.HarvestListener;

class HarvestNotifier extends AbstractEventListenerNotifier
{
	final SqlHarvestStorage storage;
	private final HarvestBatchImpl batch;

	HarvestNotifier(SqlHarvestStorage storage, HarvestBatchImpl batch)
	{
		this.storage = storage;
		this.batch = batch;

	}

	public void dispatch(HarvestListener listener)
	{
		listener.onChange(batch);
	}

	public void notify(Object obj)
	{
		dispatch((HarvestListener) obj);
	}
}
