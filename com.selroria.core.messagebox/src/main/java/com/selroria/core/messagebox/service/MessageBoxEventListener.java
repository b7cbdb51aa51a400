/*
 * Callback that receives MessageBoxEvent notifications through handleEvent.
 */
package com.selroria.core.messagebox.service;

import java.util.EventListener;

public interface MessageBoxEventListener extends EventListener {

    void handleEvent(MessageBoxEvent evt);

}
