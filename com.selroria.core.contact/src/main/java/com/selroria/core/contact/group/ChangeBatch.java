/*
 * Holds back GroupStorage notifications while it is open: the constructor registers the batch in
 * storage.activeBatches, and close unregisters it before calling notifyChanges, which does nothing
 * while any batch is registered.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.StorageTask;

class ChangeBatch implements StorageTask {
	private final String name;
	final GroupStorage storage;
	
	public ChangeBatch(GroupStorage storage, String name) {
		this.storage = storage;
		synchronized(storage.activeBatches) {
			storage.activeBatches.add(this);
		}
		this.name = name;
	}
	
	public void close() {
		synchronized(this.storage.activeBatches) {
			this.storage.activeBatches.remove(this);
		}
		
		this.storage.notifyChanges(this.name);
	}
}
