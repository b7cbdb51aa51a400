/*
 * Immutable pair of a verification element and the change type recorded for it.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.core.model.ChangeType;
import com.selroria.core.verification.PendingChange;
import com.selroria.core.verification.impl.VerificationElement;

class ChangeEntry implements PendingChange
{
	private final VerificationElement element;
	private final ChangeType action;

	public ChangeEntry(VerificationElement er, ChangeType ac)
	{
		element = er;
		action = ac;
	}

	public VerificationElement getElement()
	{
		return (element);
	}
	/**
	 * Returns the same element as getElement; the storage uses it to finish removals after a batch
	 * has been delivered.
	 */
	public VerificationElement getElementForRemoval()
	{
		return (element);
	}
	public ChangeType getAction()
	{
		return (action);
	}
}
