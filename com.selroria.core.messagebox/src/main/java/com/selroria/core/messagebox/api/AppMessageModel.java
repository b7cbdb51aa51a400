/*
 * Message model whose payload is an `AppMessage`. The constructors chain down to the
 * three-argument form, which creates an empty `AppMessage` payload. The received text is built
 * from the sender name with any angle-bracket address removed.
 */
package com.selroria.core.messagebox.api;

import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.AbstractMessage;

public class AppMessageModel extends AbstractMessage {

    public AppMessageModel() {
        // With no arguments, the sender and destination list are null and the direction defaults
        // to `OUTGOING`.
        this( null,
              null );
    }

    public AppMessageModel( final String fromName,
                            final String destinationList ) {
        this( fromName,
              destinationList,
              MessageDirection.OUTGOING );
    }

    public AppMessageModel( final String fromName,
                            final String destinationList,
                            final MessageDirection direction ) {
        super( fromName, destinationList, direction );
        // Starts every model with a non-null, empty payload, so `getAppMessage` returns an object
        // until the payload is replaced.
        payload = new AppMessage();
    }

    public AppMessage getAppMessage() {
        return ( AppMessage ) super.getPayloadObject();
    }

    @Override
    public void setPayloadObject( final Object payload ) {
        // Payloads of any other type are silently ignored. This keeps the cast in `getAppMessage`
        // valid.
        if ( payload instanceof AppMessage ) {
            super.setPayloadObject( ( AppMessage ) payload );
        }
    }

    public boolean isRead() {
        // Always reports the message as read.
        return true;
    }

    @Override
    public String getReceivedText() {
        String s;
        // strip a trailing " <address>" part from the sender name
        int ind = getFromName().indexOf( "<" );
        if ( ind > 0 ) {
            s = getFromName().substring( 0, ind - 1 );
        } else {
            s = getFromName();
        }
        return new StringBuilder(
             "Private message from " ).append(
             s ).toString();
    }

    @Override
    public Object getPayloadObject() {
        return getAppMessage();
    }

    private static final long serialVersionUID = 5168428602058643873L;
}
