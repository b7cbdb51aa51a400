/*
 * A named group whose getItems returns a raw, untyped collection.
 */
package com.selroria.core.identity.model;

import java.util.Collection;

public interface IdentityGroup {
    
    Collection getItems();
    
    String getName();

}
