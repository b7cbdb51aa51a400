/*
 * Factory that builds UnableNotificationMessage objects and copies this factory's schema and
 * display type onto each one. createDefaultMessage passes a null sender and null destinations, and
 * an OUTGOING direction makes the constructor draw a new uid.
 */
package com.selroria.core.messagebox.model;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.impl.UnableNotificationMessage;

public class UnableNotificationMessageFactory extends AbstractMessageFactory {
    @Override
    public IMessageModel createDefaultMessage(MessageDirection direction) {
        return createMessage(null, null, direction);
    }

    @Override
    public IMessageModel createMessage(String from, String to,
            MessageDirection direction) {
        UnableNotificationMessage message = new UnableNotificationMessage(from, to, direction);
        copyMetadataTo(message);
        return message;
    }
}
