package com.selroria.core.messagebox.view;

import com.selroria.common.Model;
import com.selroria.common.NotificationService;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.internal.common.ServiceLocator;

/**
 * Common functionality and attributes for
 * message display implementations.
 * 
 * @see MessageViewFactory
 * @see AbstractMessageView
 */
public abstract class AbstractMessageDisplay implements MessageView {

    public AbstractMessageDisplay() {
        this( null );
    }
    
    public AbstractMessageDisplay( final Model model ) {
        // Any Model that is not an IMessageModel throws ClassCastException; null is allowed.
        this.model = ( IMessageModel ) model;
    }
    
    public String getSchema() {
        return schema;
    }

    public void setSchema( final String schema ) {
        this.schema = schema;
    }

    public String getDisplayMessageType() {
        return displayMessageType;
    }

    public void setModel( final Model model ) {
        this.model = ( IMessageModel ) model;
    }
        
    public void setDisplayMessageType( final String messageType ) {
        displayMessageType = messageType;
    }

    /**
     * Reloads the model from the message box storage, flags it
     * and hands it to the message box manager.
     */
    public void show() {
        try {
            // The loaded model replaces the field, so subclasses see the stored copy after show.
            model = ( ( DefaultMessageBoxStorage ) StorageLocator.getStorage( 
                    "MessageBoxStorage" ) ).loadMessage( model );
            // Order matters: the model is flagged, written back through updateMessage, then the new
            // message indicator is cleared.
            model.setForwarded( true );
            MessageBoxManager.getInstance().updateMessage( model );
            getNotificationService().setNewMessageIndicator( false );
        } catch ( final Exception ex ) {
            // Any exception stops the remaining steps, and the field may already hold the reloaded
            // model.
            throw new IllegalStateException( "Unable to show message", ex );
        }
    }

    protected IMessageModel getModel() {
        return model;
    }
    
    protected NotificationService getNotificationService() {
        // Looked up on each call rather than cached.
        return ( NotificationService ) ServiceLocator.lookup( 
                NotificationService.class.getName() );
    }
    
    private String schema;
    private String displayMessageType;
    protected IMessageModel model;

}
