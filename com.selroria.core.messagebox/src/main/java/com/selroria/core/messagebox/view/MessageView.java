package com.selroria.core.messagebox.view;

import com.selroria.common.Model;

/**
 * Handle message displays.
 * 
 * Carries the display message type and the schema
 * along with the message model.
 */
public interface MessageView {
    
    public void show();
    
    /**
     * AbstractMessageDisplay casts the model to IMessageModel, so other Model types fail there.
     */
    public void setModel( Model model );
            
    public void setDisplayMessageType( String messageType );
    
    public String getDisplayMessageType();

    public void setSchema( String schema );
    
    public String getSchema();
}
