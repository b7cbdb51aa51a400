package com.selroria.core.endorsement;

import java.util.EventListener;

/**
 * Listener to know about changes on the endorsements.
 */
public interface EndorsementListener extends EventListener {

	/**
	 * Called when endorsements changed.
	 * @param endorsementGroup The group of the changed endorsements.
	 */
	void onChange(EndorsementGroup endorsementGroup);

}
