/*
 * Carries one change batch to registered verification listeners; notify is the untyped entry point
 * that casts each listener and forwards it to dispatch, which calls onBatchChanged.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.verification.VerificationListener;

/** 
 * Delivers a change batch to a verification listener.
 * */
class BatchNotifier extends AbstractEventListenerNotifier
{
    final VerificationStorageImpl storage;
    private final ChangeBatchImpl batch;

    BatchNotifier(VerificationStorageImpl _storage, ChangeBatchImpl changeBatch)
    {
    	super();
        storage = _storage;
        batch = changeBatch;
    }
    
    public void dispatch(VerificationListener l)
    {
        l.onBatchChanged(batch);
    }

    public void notify(Object l)
    {
        // A registered object that is not a VerificationListener makes this cast throw
        // ClassCastException.
        dispatch((VerificationListener) l);
    }
}
