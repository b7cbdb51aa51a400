/*
 * Adapts the generic listener notifier to IdentisetListener. It delivers one fixed
 * IdentisetChangeInfo to each listener by calling onIdentisetChanged.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.identiset.IdentisetListener;

class IdentisetNotifier extends AbstractEventListenerNotifier {

	final IdentisetStorage2 owner;

	private final IdentisetChangeInfo change;

	IdentisetNotifier(IdentisetStorage2 owner, IdentisetChangeInfo change) {
		this.owner = owner;
		this.change = change;
	}

	public void deliver(IdentisetListener listener) {
		listener.onIdentisetChanged(change);
	}

	public void notify(Object listener) {
		deliver((IdentisetListener) listener);
	}

}
