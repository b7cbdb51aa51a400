/*
 * Storage contract for verification records: lookup by certificate, creation and deletion, plus
 * listener registration for the change batches built when elements report edits through
 * recordChange.
 */
package com.selroria.core.verification;

import com.selroria.common.storage.Storable;
import com.selroria.core.model.ChangeType;
import com.selroria.core.verification.impl.VerificationElement;

public interface VerificationStorage extends Storable  
{
	public static final String STORAGE_NAME = "VerificationStorage";

	public VerificationRecord findByCertificate(String certificate);
	public VerificationRecord createRecord(String certificate, String token);
	public void deleteRecord(VerificationRecord er);
	public void addChangeListener(VerificationListener listener);
	public void removeChangeListener(VerificationListener listener);
	public void recordChange(VerificationElement element, ChangeType action);
}
