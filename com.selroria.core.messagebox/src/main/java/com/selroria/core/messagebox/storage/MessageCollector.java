/*
 * Gathers the MessageBoxFolder objects passed in through the MetricsSink accept callback into an
 * ArrayList, in the order they arrive, for the caller to read from messages afterwards. Any other
 * object type fails the cast.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.messagebox.store.MessageBoxFolder;

import java.util.ArrayList;
import java.util.Collection;

class MessageCollector implements MetricsSink {

	Collection messages;
	final MessageBoxStorage store;

	MessageCollector(MessageBoxStorage owner) {
		store = owner;
		messages = new ArrayList();
	}

	public void addMessage(MessageBoxFolder entry) {
		messages.add(entry);
	}

	public void accept(Object model) {
		addMessage((MessageBoxFolder) model);
	}

}
