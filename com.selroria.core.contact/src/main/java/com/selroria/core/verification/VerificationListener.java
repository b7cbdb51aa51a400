/*
 * Callback interface that receives each change batch a verification storage publishes.
 */
package com.selroria.core.verification;

import java.util.EventListener;

public interface VerificationListener extends EventListener
{
    public void onBatchChanged(ChangeBatch batch);
}
