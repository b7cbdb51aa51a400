package com.selroria.core.contact;

/**
 * The ids of a contact and of one of its detail items, as found by a search.
 */
public class ContactIdPair {

	private final int primaryId;
	private final int secondaryId;

	/**
	 * @param primaryId the id of the contact
	 * @param secondaryId the id of the detail item
	 */
	public ContactIdPair(int primaryId, int secondaryId) {
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}

	/**
	 * @return the id of the contact
	 */
	public int getPrimaryId() {
		return primaryId;
	}

	/**
	 * @return the id of the detail item
	 */
	public int getSecondaryId() {
		return secondaryId;
	}

	public String toString() {
		return getClass().getSimpleName() + "@" + primaryId + ":" + secondaryId;
	}
}
