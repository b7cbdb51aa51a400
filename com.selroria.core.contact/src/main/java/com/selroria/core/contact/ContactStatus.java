package com.selroria.core.contact;

/**
 * The status of a contact, kept as its id on the contact.
 */
public enum ContactStatus {

	/** A contact in use; the status a contact starts with. */
	ACTIVE(0),

	/** A contact marked for deletion and queued for the ContactDeleterService. */
	DELETED(1);

	private final int id;

	private ContactStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
