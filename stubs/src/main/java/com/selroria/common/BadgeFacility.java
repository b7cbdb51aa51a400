// Stand-in for the maker's common types (com.selroria.common), written from its callers: the user
// interface's badge that shows the number of unread messages, found through ServiceLocator under
// this interface's name. The user interface registers it; without one the callers log that none
// is there.
package com.selroria.common;

public interface BadgeFacility {

    /** Counts the unread messages again. */
    void refreshCount();

    /** Shows the count. */
    void refreshDisplay();
}
