/*
 * Factory that creates an `AppMessageDisplay` for each model. It copies its own display message
 * type and schema onto every view, so those settings flow from the factory into the display.
 */
package com.selroria.core.messagebox.api;

import com.selroria.common.Model;
import com.selroria.core.messagebox.view.AbstractMessageView;
import com.selroria.core.messagebox.view.MessageView;

public class AppMessageDisplayFactory extends AbstractMessageView {

    @Override
    public MessageView createView( final Model m ) {
        MessageView result = new AppMessageDisplay();
        result.setModel( m );
        result.setDisplayMessageType( getDisplayMessageType() );
        result.setSchema( getSchema() );
        return result;
    }

}
