/*
 * Storage task that counts as an open transaction of its ContactStorage2 owner from construction
 * until close. close unregisters it and then commits the owner's changes with the stored reason.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.StorageTask;

class CleanupCallback implements StorageTask {

	private String reason;
	final ContactStorage2 owner;
	
	/**
	 * Every created callback stays in openTransactions until close runs.
	 */
	public CleanupCallback(ContactStorage2 owner, String reason) {
		this.owner = owner;
		synchronized (owner.openTransactions) {
			owner.openTransactions.add(this);
		}
		this.reason = reason;
	}

	public void close() {
		synchronized (owner.openTransactions) {
			owner.openTransactions.remove(this);
		}
		// The commit runs only after the lock on openTransactions is released.
		owner.commitChanges(reason);
	}
}
