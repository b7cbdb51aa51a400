// Stand-in for the maker's messaging server (com.xynk.server.messaging.exception): the server
// could not take or deliver a message.
package com.xynk.server.messaging.exception;

public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }
}
