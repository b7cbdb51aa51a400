/*
 * Holds a fixed pairing of a MessageBoxFolder with a Model and returns them through the
 * MessageBoxEntry getters.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.common.Model;

class MessageContext implements MessageBoxEntry {

	private final MessageBoxFolder box;
	private final Model account;

	public MessageContext(MessageBoxFolder box, Model model) {
		this.box = box;
		this.account = model;
	}

	public MessageBoxFolder getFolder() {
		return box;
	}

	public Model getModel() {
		return account;
	}
}
