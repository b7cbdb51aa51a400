package com.selroria.core.messagebox.storage;

import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.common.Model;

/**
 * Holds contextual information about data retrieved from the underlying store.
 *
 */
public interface MessageBoxEntry {
    /**
     * Gets the message box associated with the current context
     */
    MessageBoxFolder getFolder();
    /**
     * Gets the message stored in the message box.
     */
    Model getModel();
}
