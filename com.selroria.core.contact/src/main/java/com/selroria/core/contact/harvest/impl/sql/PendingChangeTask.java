package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.StorageTask;

/**
 * While any task is registered, notifyChanges holds queued events. close unregisters the task and
 * then tries to deliver them.
 */
class PendingChangeTask implements StorageTask
{
	private final String label;
	final SqlHarvestStorage storage;

	public PendingChangeTask(SqlHarvestStorage storage, String label)
	{
		this.storage = storage;
		synchronized (storage.activeTasks)
		{
			storage.activeTasks.add(this);
		}
		this.label = label;
	}

	public void close()
	{
		synchronized (storage.activeTasks)
		{
			storage.activeTasks.remove(this);
		}
		storage.notifyChanges(label);
	}
}
