package com.selroria.core.contact.a;

import java.util.Collection;

/**
 * A logical set of one or more changes to data.
 *
 */
public interface ChangeSet {

    /**
     * @return All changes included in this change set
     */
    Collection getItems();

    /**
     * @return A general human readable description of this change set.
     */
    String getDescription();
}
