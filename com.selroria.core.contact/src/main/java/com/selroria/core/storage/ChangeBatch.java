/*
 * Interface for a group of storage changes delivered together, with a reason.
 */
package com.selroria.core.storage;

import java.util.Collection;

public interface ChangeBatch {

    Collection getChanges();

    String getReason();

}
