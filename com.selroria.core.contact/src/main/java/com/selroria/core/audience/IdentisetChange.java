package com.selroria.core.audience;

import com.selroria.core.identiset.Identiset;

/**
 * A typed change whose subject is a single identiset.
 */
public interface IdentisetChange extends TypedChange {

    /**
     * Returns the Identiset that was affected.
     */
    Identiset getIdentiset();
}
