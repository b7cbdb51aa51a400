/*
 * Removes every harvest row of one contact with a single parameterized delete, run transactionally
 * or not as the constructor flag says.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

/**
 * Deletes all harvest rows of one contact.
 */
class DeleteHarvestTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {

    final HarvestStorage storage;
    private final int contactId;

    DeleteHarvestTask( final HarvestStorage parent, final boolean transactional, final int contactId1 ) {
        super(transactional);
        storage = parent;
        contactId = contactId1;
    }

    @Override
    @SneakyThrows
    protected void run() {
        PreparedStatement prep = null;
        try {
            prep = prepareStatement("delete from selroriaBase.harvest where contactId=?");
            // A contact with no rows deletes nothing and raises no error.
            prep.setInt(1, contactId);
            prep.execute();
        } finally {
            // prep stays null if prepareStatement throws; a failing close is swallowed so it
            // cannot replace an exception from the delete.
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
