// Stand-in for the maker's common types (com.selroria.common), written from its callers: what is
// contributed for a message schema on the messagebox bundle's activeMessage extension point, and
// what a handler of application messages is. The message box hands it each message of its schema
// that arrives (setModel) and then lets it act on it (dispatch).
package com.selroria.common;

public interface MessageActivator {

    /** The message to act on. */
    void setModel(Model model);

    /** Acts on the message that setModel gave. */
    void dispatch();
}
