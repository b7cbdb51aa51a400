/*
 * Read-only view of a named group of recorded keyset changes.
 */
package com.selroria.core.keyset;

import java.util.Collection;

public interface ChangeSet {
    Collection getChanges();
    String getName();
}
