// Stand-in for the maker's common types (com.selroria.common), written from its callers: the user
// interface's notifications, found through ServiceLocator under this interface's name. The user
// interface registers it.
package com.selroria.common;

public interface NotificationService {

    /** Shows (true) or clears (false) the indicator that new messages have arrived. */
    void setNewMessageIndicator(boolean newMessages);
}
