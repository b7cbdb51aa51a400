package com.selroria.core.endorsement.storage;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.endorsement.EndorsementListener;

/**
 * Notifies a change of the endorsement
 */
class ChangeNotifier extends AbstractEventListenerNotifier {
	/** The instance that created this */
	final EndorsementStorage storage;
	/** the change set */
	private final ChangeSet changeSet;
	
	/**
	 * @param storage the instance that created this
	 * @param changeSet the change set
	 */
	ChangeNotifier(EndorsementStorage storage, ChangeSet changeSet) {
		super();
		this.storage = storage;
		this.changeSet = changeSet;
	}
	
	/**
	 * @param listener listens to changes in the endorsement
	 * @see EndorsementListener#onChange
	 */
	public void notifyListener(EndorsementListener listener) {
		// Every listener receives the same ChangeSet instance.
		listener.onChange(changeSet);
	}
	
	/**
	 * @param listener the registered listener to notify
	 */
	public void notify(Object listener) {
		// Throws ClassCastException if a registered listener is not an EndorsementListener.
		notifyListener((EndorsementListener) listener);
	}
}
