package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.keyset.KeysetStorage;

/**
 * Fills an Endorsement object from the database.
 * @see EndorsementTable#selectByContactDetailItem(int, MetricsSink)
 * @see com.selroria.common.storage.backend.MetricsSink
 * @see #fill(Endorsement)
 */
class EndorsementFillerById implements MetricsSink {
	/** The instance that created this */
	final EndorsementStorage storage;
	/** The Endorsement to fill */
	private final Endorsement target;
	/** The identifier of the ContactDetailItem of the Endorsement to fill */
	private final int id;
	
	/**
	 * @param storage The instance that created this
	 * @param target The Endorsement to fill
	 * @param id the identifier of the ContactDetailItem
	 */
	EndorsementFillerById(EndorsementStorage storage, Endorsement target, int id) {
		this.storage = storage;
		this.target = target;
		this.id = id;
	}
	
	/**
	 * Copies the database values into the target.
	 * @param source The values read from the database
	 */
	public void fill(Endorsement source) {
		target.setId(source.getId());
		target.setStatus(source.getStatus());
		target.setContactIdentity(source.getContactIdentity());
		// The keyset id is carried in statusCode. A value of 0, which is what SQL NULL reads as,
		// or less skips the lookup.
		int kId = source.getStatusCode();
		target.setStatusCode(kId);
		
		if (kId > 0) {
			try {
				KeysetStorage keysetStorage = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
				target.setCertificateInfo(keysetStorage.getKeyset(kId));
			} catch (StorageException se) {
				throw new IllegalStateException(se);
			}
		}
		
		// The item is looked up by the queried id, which equals the row's contactDetailItemId
		// because the select matched on it. No positive check is made here, unlike
		// EndorsementFiller.
		target.setContactDetailItemId(id);
		SelfContact selfContact = ContactHelper.getSelfContact();
		target.setContactDetailItem(selfContact.getItemById(id));
	}
	
	/**
	 * Receives the Endorsement read from the database.
	 * @param source The values read from the database
	 */
	public void accept(Object source) {
		fill((Endorsement) source);
	}
}
