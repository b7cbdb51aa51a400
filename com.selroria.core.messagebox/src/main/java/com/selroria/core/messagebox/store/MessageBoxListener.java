package com.selroria.core.messagebox.store;

import com.selroria.core.messagebox.storage.MessageBoxEntry;

import java.util.EventListener;

/**
 * Clients implementing this interface will be notified of new messages.
 * 
 */
public interface MessageBoxListener extends EventListener {

	/**
	 * The underlying store has had data changed in any way and the desktop
	 * should be rerendered.
	 */
	public abstract void onEntryChanged(MessageBoxEntry entry);

}
