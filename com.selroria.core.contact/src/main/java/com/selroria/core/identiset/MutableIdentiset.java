package com.selroria.core.identiset;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * A self Identiset.
 */
public interface MutableIdentiset extends DeletableContact, Identiset {
    
}
