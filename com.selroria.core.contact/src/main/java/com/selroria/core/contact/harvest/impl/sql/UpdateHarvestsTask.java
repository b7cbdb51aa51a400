/*
 * Writes every entry of a dirty set back to the harvest table through one update statement,
 * prepared once and rebound for each entry. The statement is closed even when an update fails, and
 * a failure to close is ignored.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.sql.PreparedStatement;
import java.util.Collection;

import lombok.SneakyThrows;

class UpdateHarvestsTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {

    final HarvestStorage storage;

    private final com.selroria.common.storage.backend.DirtySet collection;

    UpdateHarvestsTask( final HarvestStorage st, final boolean transactional, final com.selroria.common.storage.backend.DirtySet aCollection ) {
        super(transactional);
        storage = st;
        collection = aCollection;
    }

    @Override
    @SneakyThrows
    protected void run() {
        final PreparedStatement prep = prepareStatement("update selroriaBase.harvest set contactId=?, harvestType=?, ignorePeriod=?, customData=? where Id=?");
        try {
            // The dirty set's items are cast unchecked to harvest entries; an empty set executes
            // no update but still prepares and closes the statement.
            for (final com.selroria.core.contact.harvest.HarvestEntry entry : (Collection<com.selroria.core.contact.harvest.HarvestEntry>) collection.getItems()) {
                final int id = entry.getId();
                // Only checked when assertions are enabled; otherwise a negative id is still sent
                // to the database.
                assert (id >= 0);

                prep.setInt(1, entry.getContactId());
                prep.setString(2, entry.getHarvestType().toString());
                prep.setLong(3, entry.getIgnoreUntil());
                prep.setString(4, entry.getCustomData());
                prep.setInt(5, id);

                // Each entry is executed on its own, so an SQLException partway leaves the earlier
                // updates already run; SneakyThrows lets it leave run without a throws clause.
                prep.execute();
            }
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
