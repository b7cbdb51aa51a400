/*
 * Message type whose payload is an UnableNotificationMessagePayload holding a single message id.
 * getMessageId and setMessageId read and write that payload, so replacing the payload through
 * setPayloadObject also replaces the id.
 */
package com.selroria.core.messagebox.model.impl;

import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.AbstractMessage;

public class UnableNotificationMessage extends AbstractMessage {

    private static final long serialVersionUID = -8064383209165787023L;

    public UnableNotificationMessage() {
        this(null,null);
    }

    public UnableNotificationMessage(String fromPerson, String destinationList) {
        this(fromPerson,destinationList,MessageDirection.OUTGOING);
    }

    /**
     * All constructors chain here, and a fresh payload starts with message id 0.
     */
    public UnableNotificationMessage(String fromPerson, String destinationList, MessageDirection direction) {
        super(fromPerson, destinationList, direction);
        payload = new UnableNotificationMessagePayload();
    }

    protected UnableNotificationMessagePayload getNotificationPayload() {
        return (UnableNotificationMessagePayload)payload;
    }

    public int getMessageId() {
        return getNotificationPayload().getMessageId();
    }

    public void setMessageId(int messageId) {
        getNotificationPayload().setMessageId(messageId);
    }

    public boolean isRead() {
        return true;
    }

    /**
     * @see com.selroria.core.messagebox.IMessageModel#setPayloadObject(Object)
     */
    @Override
    public void setPayloadObject(Object object) {
        // An object of any other class fails the cast with ClassCastException before the field
        // changes.
        this.payload = (UnableNotificationMessagePayload)object;
    }

}
