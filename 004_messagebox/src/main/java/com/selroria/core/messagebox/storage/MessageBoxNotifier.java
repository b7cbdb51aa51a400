package com.selroria.core.messagebox.storage;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.messagebox.store.MessageBoxListener;

/**
 * Calls onEntryChanged on each listener with the one entry given at construction.
 */
class MessageBoxNotifier extends AbstractEventListenerNotifier {

	final MessageBoxManager owner;
	private final MessageBoxEntry context;

	MessageBoxNotifier(MessageBoxManager owner, MessageBoxEntry context) {
		this.owner = owner;
		this.context = context;
	}

	public void dispatch(MessageBoxListener listener) {
		listener.onEntryChanged(context);
	}

	/**
	 * Any listener that is not a MessageBoxListener makes the cast throw ClassCastException.
	 */
	public void notify(Object listener) {
		dispatch((MessageBoxListener) listener);
	}
}
