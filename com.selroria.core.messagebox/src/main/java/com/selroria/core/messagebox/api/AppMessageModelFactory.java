/*
 * Creates `AppMessageModel` instances for the generic message factory. Each model gets the given
 * sender, destination list and direction, and then receives the factory's metadata. The default
 * variant delegates with a null sender and destination list.
 */
package com.selroria.core.messagebox.api;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.AbstractMessageFactory;

public class AppMessageModelFactory extends AbstractMessageFactory {

    @Override
    public IMessageModel createMessage( final String fromName,
                                        final String destinationList,
                                        final MessageDirection direction ) {
        // The direction is passed through as given, unlike the model's two-argument constructor,
        // which fixes it to `OUTGOING`.
        AppMessageModel result = new AppMessageModel( fromName,
                                                      destinationList,
                                                      direction );
        // Metadata is copied onto the model after construction, so the returned model carries it.
        copyMetadataTo( result );
        return result;
    }

    @Override
    public IMessageModel createDefaultMessage( final MessageDirection direction ) {
        // Sender and destination list are null, so a sender must be set before getReceivedText is called.
        return createMessage( null,
                              null,
                              direction );
    }

}
