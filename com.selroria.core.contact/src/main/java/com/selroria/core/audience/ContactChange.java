package com.selroria.core.audience;

import com.selroria.core.model.Contact;

/**
 * A typed change whose subject is a single contact.
 */
public interface ContactChange extends TypedChange {

    /**
     * Returns the Contact that was affected.
     */
    Contact getContact();
}
