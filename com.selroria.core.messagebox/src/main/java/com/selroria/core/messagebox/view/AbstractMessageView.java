/*
 * Base for message view factories that holds the schema and the display message type. Subclasses
 * implement `createView` and can copy these two values into each view they build.
 */
package com.selroria.core.messagebox.view;

public abstract class AbstractMessageView implements MessageViewFactory {

    public String getSchema() {
        return schema;
    }

    public void setSchema( final String schema ) {
        this.schema = schema;
    }

    public String getDisplayMessageType() {
        return displayMessageType;
    }

    public void setDisplayMessageType( final String messageType ) {
        displayMessageType = messageType;
    }

    private String schema;
    private String displayMessageType;
    
}
