package com.selroria.core.endorsement.storage;

import com.selroria.core.endorsement.EndorsementHolder;
import com.selroria.core.endorsement.impl.EndorsementProxy;
import com.selroria.core.model.ChangeType;

/**
 *  Class to encapsulate the endorsement that has changed and the kind of change
 *  @see EndorsementStorage#notifyChange(EndorsementProxy, ChangeType) 
 */
class PendingChange implements EndorsementHolder {

	/**
	 * getStorage and getOwnerKeyset both return this field. notifyPendingChanges reads it through
	 * getOwnerKeyset to mark REMOVED endorsements deleted.
	 */
	private final EndorsementProxy keyset;
	private final ChangeType changeType;
	
	/**
	 * @param endorsement the endorsement that changed
	 * @param changeType the change type
	 */
	public PendingChange(EndorsementProxy endorsement, ChangeType changeType) {
		this.keyset = endorsement;
		this.changeType = changeType;
	}
	
	/**
	 * @return EndorsementProxy
	 */
	public EndorsementProxy getStorage() {
		return keyset;
	}

	/**
	 * @return EndorsementProxy
	 */
	public EndorsementProxy getOwnerKeyset() {
		return keyset;
	}

	/**
	 * @return ChangeType
	 */
	public ChangeType getChangeKind() {
		return changeType;
	}
}
