package com.selroria.core.messagebox.service;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;

public interface MessageFactory {

    public void setSchema(String schema);

    public String getSchema();

    /**
     * @param displayMessageType The displayMessageType to set.
     */
    public void setDisplayMessageType(String displayMessageType);

    /**
     * @return Returns the displayMessageType.
     */
    public String getDisplayMessageType();


    /**
     * This must return a complete message of appropriate type
     * with all of its metadata (schema, display message type) set.
     */
    public IMessageModel createDefaultMessage(MessageDirection direction);

    /**
     * This must return a complete message of appropriate type
     * with all of its metadata (schema, display message type) set.
     */
    public IMessageModel createMessage(String from, String to, MessageDirection direction);


}
