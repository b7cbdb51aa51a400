package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.StorageTask;

class LabelledChange implements StorageTask {
	
	private final String label;

	final IdentisetStorage2 owner;

	public LabelledChange( IdentisetStorage2 owner, String label) {
		this.owner = owner;
		// Becomes pending at construction; close() removes it under the same lock, then
		// dispatches its label outside the lock.
		synchronized (owner.pendingTasks)
		{
			owner.pendingTasks.add( this);
		}
		this.label = label;
	}
	
	public void close()
	{
		synchronized (owner.pendingTasks)
		{
			owner.pendingTasks.remove(this);
		}
		
		owner.dispatchChanges(label);
	}

}
