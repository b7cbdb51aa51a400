package com.selroria.core.enrolment.sql;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.enrolment.publish.EnrolmentRecord;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.keyset.KeysetStorage;

/**
 * Completes one stored enrolment from its full row: the details a reload leaves out (status,
 * description, keyset id) and the keyset itself, read from the keyset storage.
 */
class EnrolmentDetailsCallback implements MetricsSink {

	final SqlEnrolmentStorage storage;
	private final StoredEnrolment enrolment;

	EnrolmentDetailsCallback(SqlEnrolmentStorage storage, StoredEnrolment enrolment) {
		this.storage = storage;
		this.enrolment = enrolment;
	}

	public void accept(Object item) {
		EnrolmentRecord details = (EnrolmentRecord) item;
		Keyset keyset = null;
		if (details.getKeysetId() > 0) {
			keyset = ((KeysetStorage) StorageLocator.getStorage(KeysetStorage.STORAGE_NAME))
					.getKeyset(details.getKeysetId());
		}
		enrolment.setDetails(details, keyset);
	}
}
