package com.selroria.core.messagebox.api;

import java.io.Serializable;

/**
 * The payload of an application message (AppMessageModel): its type, which names the handler
 * registered for it with ApplicationMessageDispatcher ("E-mail" for an e-mail), and its content,
 * e.g. the whole e-mail in the .eml format.
 */
public class AppMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private byte[] content;

    public AppMessage() {
    }

    public AppMessage( final String type, final byte[] content ) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public byte[] getContent() {
        return content;
    }
}
