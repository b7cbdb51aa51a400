package com.selroria.core.endorsement;

import java.util.Collection;

/**
 * Interface for the groups in the endorsement collection.
 */
public interface EndorsementGroup {

    /**
     * Returns the items on this group.
     *
     * @return A collection of endorsements.
     */
    Collection getItems();

    /**
     * Returns the name of the group.
     *
     * @return A String representing the name of the group.
     */
    String getName();
    
}
