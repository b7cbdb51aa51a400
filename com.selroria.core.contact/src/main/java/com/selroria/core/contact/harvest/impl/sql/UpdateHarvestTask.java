/*
 * Rewrites every data column of one existing harvest row, found by the entry's id. Any
 * SQLException is rethrown wrapped in a RuntimeException, and the statement is closed in all
 * cases.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class UpdateHarvestTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {

    final HarvestStorage storage;

    private final com.selroria.core.contact.harvest.HarvestEntry entry;

    UpdateHarvestTask( final HarvestStorage parent, final boolean transactional, final com.selroria.core.contact.harvest.HarvestEntry anEntry ) {
        super(transactional);
        storage = parent;
        entry = anEntry;
    }

    @Override
    protected void run() {
        PreparedStatement prep = null;
        try {
            prep = prepareStatement("update selroriaBase.harvest set contactId=?, harvestType=?, ignorePeriod=?, customData=? where Id=?");
            prep.setInt(1, entry.getContactId());
            // A null harvest type throws NullPointerException here, before any SQL runs.
            prep.setString(2, entry.getHarvestType().toString());
            prep.setLong(3, entry.getIgnoreUntil());
            prep.setString(4, entry.getCustomData());
            prep.setInt(5, entry.getId());
            // An id with no matching row updates nothing and raises no error, because the
            // affected-row count is not checked.
            prep.execute();
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        } finally {
            if (prep != null) {
                try {
                    prep.close();
                } catch (final Exception e) {
                    // Ignore
                }
            }
        }
    }

}
