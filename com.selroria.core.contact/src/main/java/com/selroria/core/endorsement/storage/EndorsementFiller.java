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
 * @see EndorsementTable#selectById(int, MetricsSink)
 * @see com.selroria.common.storage.backend.MetricsSink
 */
class EndorsementFiller implements MetricsSink {
	/** The instance that created this */
	final EndorsementStorage storage;
	/** The Endorsement to fill */
	private final Endorsement target;
	
	/**
	 * @param storage The instance that created this
	 * @param target The Endorsement to fill
	 */
	EndorsementFiller(EndorsementStorage storage, Endorsement target) {
		this.storage = storage;
		this.target = target;
	}
	
	/**
	 * Copies the database values into the target.
	 * @param source The values read from the database
	 */
	public void fill(Endorsement source) {
		target.setId(source.getId());
		target.setStatus(source.getStatus());
		target.setContactIdentity(source.getContactIdentity());
		// The keyset id is carried in the statusCode field, which SelectByIdTask fills from the
		// keysetId column. JDBC getInt returns 0 for SQL NULL, so any value of 0 or less skips the
		// keyset lookup.
		int kId = source.getStatusCode();
		target.setStatusCode(kId);
		
		if (kId > 0) {
			try {
				KeysetStorage keysetStorage = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
				target.setCertificateInfo(keysetStorage.getKeyset(kId));
			} catch (StorageException se) {
				se.printStackTrace();
				throw new IllegalStateException(se);
			}
		}
		
		int contactDetailItemId = source.getContactDetailItemId();
		target.setContactDetailItemId(contactDetailItemId);
		
		// The contact detail item follows the same rule: only a positive id is resolved, through
		// the self contact.
		if (contactDetailItemId > 0) {
			SelfContact selfContact = ContactHelper.getSelfContact();
			target.setContactDetailItem(selfContact.getItemById(contactDetailItemId));
		}
	}
	
	/**
	 * Receives the Endorsement read from the database.
	 * @param source The values read from the database
	 */
	public void accept(Object source) {
		fill((Endorsement) source);
	}
}
