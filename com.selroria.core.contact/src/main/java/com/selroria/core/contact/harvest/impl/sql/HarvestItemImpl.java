/*
 * Describes one change to a harvest: the affected entry wrapper together with the kind of change,
 * both fixed at construction.
 */
package com.selroria.core.contact.harvest.impl.sql;

class HarvestItemImpl implements com.selroria.core.contact.harvest.HarvestChange {

    private final com.selroria.core.contact.harvest.impl.HarvestEntryWrapper harvest;
    private final com.selroria.core.model.ChangeType model;

    public HarvestItemImpl( final com.selroria.core.contact.harvest.impl.HarvestEntryWrapper theEntry, final com.selroria.core.model.ChangeType theChangeType ) {
        harvest = theEntry;
        model = theChangeType;
    }

    /**
     * Returns the same object as getHarvest, exposed through the entry interface instead of the
     * wrapper type.
     */
    public com.selroria.core.contact.harvest.HarvestEntry getEntry() {
        return (harvest);
    }

    public com.selroria.core.contact.harvest.impl.HarvestEntryWrapper getHarvest() {
        return (harvest);
    }

    public com.selroria.core.model.ChangeType getChangeType() {
        return (model);
    }

}
