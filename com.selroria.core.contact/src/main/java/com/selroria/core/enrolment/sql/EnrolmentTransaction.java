package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.StorageTask;

/**
 * A change scope of the enrolment storage: joins the storage's open transactions when created;
 * close leaves them and delivers the changes queued meanwhile under the scope's name.
 */
class EnrolmentTransaction implements StorageTask {

	final SqlEnrolmentStorage storage;
	private final String name;

	EnrolmentTransaction(SqlEnrolmentStorage storage, String name) {
		this.storage = storage;
		this.name = name;
		synchronized (storage.openTransactions) {
			storage.openTransactions.add(this);
		}
	}

	public void close() {
		synchronized (storage.openTransactions) {
			storage.openTransactions.remove(this);
		}
		storage.notifyEnrolmentsChanged(name);
	}
}
