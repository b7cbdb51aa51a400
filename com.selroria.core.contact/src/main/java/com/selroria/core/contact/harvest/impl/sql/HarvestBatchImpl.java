/*
 * Immutable pairing of a collection of harvest changes with a label, which is reported as the
 * batch's reason.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.util.Collection;

class HarvestBatchImpl implements com.selroria.core.contact.harvest.HarvestChangeBatch {

    private final Collection contacts;
    private final String label;

    /**
     * Keeps the caller's collection reference, so later changes to that collection show through
     * getChanges.
     */
    public HarvestBatchImpl( final Collection coll, final String theLabel ) {
        contacts = coll;
        label = theLabel;
    }

    public Collection getChanges() {
        return contacts;
    }

    public String getReason() {
        return label;
    }

}
