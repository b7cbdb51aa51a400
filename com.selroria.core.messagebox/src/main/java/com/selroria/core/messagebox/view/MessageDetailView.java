package com.selroria.core.messagebox.view;

import com.selroria.core.messagebox.IMessageModel;

/**
 * Detail display for a message model.
 */

public interface MessageDetailView {

    /**
     * SecureMessageDetailView keeps only models implementing ISecureMessageModel.
     */
    public void setModel( IMessageModel model );
    
    public void show();
    
}
