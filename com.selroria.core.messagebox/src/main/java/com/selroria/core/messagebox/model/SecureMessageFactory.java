/*
 * Factory that builds SecureMessage objects and copies this factory's schema and display type onto
 * each one. createDefaultMessage is createMessage with a null sender and null destinations.
 */
package com.selroria.core.messagebox.model;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.impl.SecureMessage;

public class SecureMessageFactory extends AbstractMessageFactory {
    @Override
    public IMessageModel createDefaultMessage(MessageDirection direction) {
        return createMessage(null, null, direction);
    }

    @Override
    public IMessageModel createMessage(String from, String to,
            MessageDirection direction) {
        SecureMessage message = new SecureMessage(from, to, direction);
        copyMetadataTo(message);
        return message;
    }
}
