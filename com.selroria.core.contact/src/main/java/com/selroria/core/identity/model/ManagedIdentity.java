/*
 * IdentityProxy implements this pairing of PendingIdentity with DeletableContact.
 */
package com.selroria.core.identity.model;

import com.selroria.core.contact.impl.DeletableContact;
import com.selroria.core.pending.PendingIdentity;

public interface ManagedIdentity extends DeletableContact, PendingIdentity {
    
}
