/*
 * Pairs an IdentityProxy from getIdentityList with a ChangeType from getChangeKind.
 */
package com.selroria.core.identity.model;

import com.selroria.core.model.ChangeType;

public interface IdentityHolder {
    
    IdentityProxy getIdentityList();
    
    ChangeType getChangeKind();
    
}
