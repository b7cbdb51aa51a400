/*
 * Detail view that keeps its model only when the model implements `ISecureMessageModel`. Its
 * `show` method performs no action.
 */
package com.selroria.core.messagebox.api;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.view.MessageDetailView;

public class SecureMessageDetailView implements MessageDetailView {

    private ISecureMessageModel secureModel;
    
    public void setModel( final IMessageModel model ) {
        // Null and non-secure models are ignored, and any previously stored model is kept.
        if ( model != null && ( model instanceof ISecureMessageModel ) ) {
            secureModel = ( ISecureMessageModel ) model;
        }
    }

    public void show() {
    }

}
