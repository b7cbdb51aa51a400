/*
 * Routes an application message. On each dispatch the message is moved into the application
 * message box, which is created if needed. Then the handler registered for the message's type, if
 * any, receives the same model and is dispatched. Handlers live in a static map shared by all
 * instances, and both reading and registering lock on the class.
 */
package com.selroria.core.messagebox.api;

import com.selroria.core.messagebox.service.impl.MessageBoxManager;

import java.util.HashMap;

public class ApplicationMessageDispatcher implements com.selroria.common.MessageActivator {
    
    /** Application messages box name (visual) */
    public static final String APPLICATION_MESSAGES_BOX_NAME = "Application messages";
    
    private com.selroria.common.Model model;
    /**
     * Created lazily by the first `registerHandler` call, so it stays null until a handler is
     * registered.
     */
    private static HashMap handlers;
    
    /**
     * set model
     */
    public void setModel(com.selroria.common.Model model) {
        this.model = model;
    }
    
    /**
     * dispatch app messages
     */
    public void dispatch() {
        // Runs the box lookup, or creation, on every dispatch.
        final int abId = ApplicationMessageBoxSetup.getApplicationBoxId();
        // The model must be an `AppMessageModel`; any other model type fails this cast.
        final AppMessageModel appMsg = (AppMessageModel) model;
        // The move happens before any handler runs, so handlers see the message already in the
        // application box.
        MessageBoxManager.getInstance().moveMessage( appMsg, abId );
        com.selroria.common.MessageActivator msgCmd = null;
        // delegate to the handler registered for the app message type, if any
        synchronized ( ApplicationMessageDispatcher.class ) {
        // Reads under the class lock, which is the same monitor the static synchronized
        // `registerHandler` uses.
        if ( handlers != null ) msgCmd = (com.selroria.common.MessageActivator) 
                handlers.get( appMsg.getAppMessage().getType() );        
        }
        // When no handler matches the type, the move above is the only effect.
        if ( msgCmd != null ) {
            msgCmd.setModel( appMsg );
            msgCmd.dispatch();
        }
    }
    
    public static synchronized void registerHandler( final String type, 
                                                     final com.selroria.common.MessageActivator h ) {
        // Registering a type that is already present replaces its earlier handler.
        if ( handlers == null ) handlers = new HashMap();
        handlers.put( type, h );
    }
}
