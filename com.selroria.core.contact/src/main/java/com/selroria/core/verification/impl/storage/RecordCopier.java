/*
 * Metrics sink that copies the id, certificate, token and status of a looked-up VerificationData
 * into a target record; findByCertificate uses it to fill an empty record.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.verification.VerificationRecord;
import com.selroria.core.verification.impl.VerificationData;

class RecordCopier implements MetricsSink
{
	private final VerificationRecord target;
    final VerificationStorageImpl storage;

    RecordCopier(VerificationStorageImpl _storage, VerificationRecord dst)
	{
        storage = _storage;
		target = dst;
	}

	public void accept(Object record)
	{
		// Any object other than a VerificationData makes this cast fail with ClassCastException.
		copyFrom((VerificationData) record);
	}
	
	
	/**
	 * The target's dirty flag is left as it is.
	 */
	public void copyFrom(VerificationData src)
	{
		// remember to update the method when a new field is added to the verification record
		target.setId(src.getId());
		target.setCertificate(src.getCertificate());
		target.setToken(src.getToken());
		target.setStatus(src.getStatus());
	}


}
