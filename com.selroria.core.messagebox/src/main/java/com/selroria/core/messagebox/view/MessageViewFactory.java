package com.selroria.core.messagebox.view;

import com.selroria.common.Model;

/**
 * Message view factories provide creation of message views.
 */
public interface MessageViewFactory {

    /**
     * AppMessageDisplayFactory returns a new view per call, carrying the factory's type and
     * schema.
     */
    public MessageView createView(  Model m );
  
    public void setDisplayMessageType( String messageType );
    
    public String getDisplayMessageType();
    
    public void setSchema( String schema );
    
    public String getSchema();    
}
