package com.selroria.core.messagebox.model.impl;

import java.io.Serializable;

public class UnableNotificationMessagePayload implements Serializable {

    private static final long serialVersionUID = 5310510147659348747L;

    protected int messageId = 0;

    /**
     * Return the messageId.
     * @return int
     */
    public int getMessageId() {
        return messageId;
    }

    /**
     * Set the messageId.
     * @param messageId The messageId to set
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

}
