package com.selroria.core.messagebox.api;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.AbstractMessageFactory;

public class AppMessageModelFactory extends AbstractMessageFactory {

    @Override
    public IMessageModel createMessage( final String fromName,
                                        final String subject,
                                        final MessageDirection displayCategory ) {
        AppMessageModel result = new AppMessageModel( fromName,
                                                      subject,
                                                      displayCategory );
        // Factory metadata is copied into every model this factory creates.
        copyMetadataTo( result );
        return result;
    }

    @Override
    public IMessageModel createDefaultMessage( final MessageDirection displayCategory ) {
        // Sender and subject are null, so a sender must be set before getReceivedText is called.
        return createMessage( null,
                              null,
                              displayCategory );
    }

}
