/*
 * One queued change: the verification element affected and whether it was added, changed or
 * removed.
 */
package com.selroria.core.verification;

import com.selroria.core.model.ChangeType;
import com.selroria.core.verification.impl.VerificationElement;

public interface PendingChange  
{
	public VerificationElement getElement();
	public ChangeType getAction();
}
