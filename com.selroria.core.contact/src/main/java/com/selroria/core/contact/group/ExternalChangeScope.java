/*
 * A ChangeBatch named "External change". GroupStorage.store skips flushing while one is open.
 */
package com.selroria.core.contact.group;

class ExternalChangeScope extends ChangeBatch {
	final GroupStorage storage;
	
	public ExternalChangeScope( GroupStorage storage) {
		super(storage, "External change");
		this.storage = storage;
	}
}
