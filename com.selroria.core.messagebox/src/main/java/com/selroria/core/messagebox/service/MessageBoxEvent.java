/*
 * Message-box notification carrying a message, an event type and an integer count.
 */
package com.selroria.core.messagebox.service;

import com.selroria.core.messagebox.IMessageModel;

public interface MessageBoxEvent {
    public IMessageModel getMessage();

    public EventType getType();

    public int getCount();

}
