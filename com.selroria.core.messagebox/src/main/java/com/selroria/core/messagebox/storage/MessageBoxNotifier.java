/*
 * Holds one MessageBoxEntry. When notify is called with a listener, it casts the listener to
 * MessageBoxListener and passes that entry to onEntryChanged, so a listener of any other type
 * throws ClassCastException.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.messagebox.store.MessageBoxListener;

class MessageBoxNotifier extends AbstractEventListenerNotifier {

	final DefaultMessageBoxStorage owner;
	private final MessageBoxEntry context;

	MessageBoxNotifier(DefaultMessageBoxStorage owner, MessageBoxEntry context) {
		this.owner = owner;
		this.context = context;
	}

	public void dispatch(MessageBoxListener listener) {
		listener.onEntryChanged(context);
	}

	public void notify(Object listener) {
		dispatch((MessageBoxListener) listener);
	}
}
