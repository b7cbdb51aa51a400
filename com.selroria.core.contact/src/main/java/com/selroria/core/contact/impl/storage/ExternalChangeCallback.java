package com.selroria.core.contact.impl.storage;

import com.selroria.core.contact.impl.conversion.ChangeSources;

class ExternalChangeCallback extends CleanupCallback {

	final ContactStorage2 owner;
	
	/**
	 * CleanupCallback registers this object as an open transaction. close commits with the
	 * external-change reason.
	 */
	public ExternalChangeCallback(ContactStorage2 owner) {
		super(owner, ChangeSources.EXTERNAL_CHANGE);
		this.owner = owner;
	}
	
}
