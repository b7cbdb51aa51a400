package com.selroria.core.identiset;

import com.selroria.core.model.IContactDetailItem;

/**
 * Computes digital signatures for identiset items.
 */
public interface SignatureSource {

    /**
     * Returns the digital signature for the specified item.
     * @param item The item to be signed.
     */
    public abstract byte[] computeSignature(IContactDetailItem item);
}
