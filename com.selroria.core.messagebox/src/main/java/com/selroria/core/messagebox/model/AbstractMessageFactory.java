/*
 * Base for message factories. It holds the schema and display type that the activator registry
 * sets after it creates the factory, and copyMetadataTo stamps both onto each new message. Both
 * values stay null until they are set.
 */
package com.selroria.core.messagebox.model;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.service.MessageFactory;

public abstract class AbstractMessageFactory implements MessageFactory {

    private String displayMessageType;
    private String schema;

    public String getDisplayMessageType() {
        return displayMessageType;
    }

    public void setDisplayMessageType(String displayMessageType) {
        this.displayMessageType = displayMessageType;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    protected void copyMetadataTo(IMessageModel model) {
        model.setSchema(this.schema);
        model.setDisplayMessageType(this.displayMessageType);
    }

}
