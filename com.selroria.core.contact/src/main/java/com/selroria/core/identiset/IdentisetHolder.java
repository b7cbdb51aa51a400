package com.selroria.core.identiset;

import com.selroria.core.model.ChangeType;

/**
 * Wraps Identiset instances with additional information.
 */
public interface IdentisetHolder {
    
    /**
     * Returns true if this wrapper is still valid.
     */
    public abstract boolean isValid();
    
    /**
     * Returns the wrapped identiset.
     */
    public abstract Identiset getIdentiset();

    /**
     * Returns the wrapped identiset's model.
     */
    public abstract ChangeType getModel();
}
