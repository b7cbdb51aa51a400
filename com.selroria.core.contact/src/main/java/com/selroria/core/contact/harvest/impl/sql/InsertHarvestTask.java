/*
 * Inserts one harvest entry and writes the generated row id back onto that entry. The insert runs
 * first, then an identity query; the result set and both statements are closed in reverse order,
 * and close failures are ignored so they cannot hide an insert error.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class InsertHarvestTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {
    final HarvestStorage storage;

    private final com.selroria.core.contact.harvest.HarvestEntry entry;

    InsertHarvestTask( final HarvestStorage parent, final boolean transactional, final com.selroria.core.contact.harvest.HarvestEntry anEntry ) {
        super(transactional);
        storage = parent;
        entry = anEntry;
    }

    @Override
    protected void run() throws SQLException {
        // The values list is positional, so its order must match the table's columns: a generated
        // id first, then contactId, harvestType, ignorePeriod and customData.
        final PreparedStatement prep = prepareStatement("insert into selroriaBase.harvest values (DEFAULT, ?, ?, ?, ?)");
        final PreparedStatement iprep = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.harvest");
        ResultSet rs = null;
        try {
            prep.setInt(1, entry.getContactId());
            prep.setString(2, entry.getHarvestType().toString());
            prep.setLong(3, entry.getIgnoreUntil());
            prep.setString(4, entry.getCustomData());
            prep.execute();

            // IDENTITY_VAL_LOCAL yields the id from the latest single-row insert on this
            // connection and repeats it on every selected row, so reading the first row is enough.
            rs = iprep.executeQuery();
            rs.next();
            final int id = rs.getInt(1);

            entry.setId(id);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (final Exception e) {
                    // Ignore
                }
            }
            if (iprep != null) {
                try {
                    iprep.close();
                } catch (final Exception e) {
                    // Ignore
                }
            }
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
