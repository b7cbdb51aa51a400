/*
 * Removes one audience from the database: its row in selroriaBase.audience, then every row linking
 * it to contacts and to identisets. Three prepared statements are used in turn and are all closed
 * at the end, whichever step fails.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

class AudienceDeleteTask extends DatabaseTask {

    /**
     * Key of the rows to delete; it is matched against audience.id and against audience_id in both
     * link tables.
     */
    private final int audienceId;

    /**
     * The audienceId argument is stored as the audience id.
     */
    AudienceDeleteTask(AudienceStorage parent, boolean transactional, int audienceId) {
        // The parent storage is not kept; only the transactional flag reaches DatabaseTask.
        super(transactional);
        this.audienceId = audienceId;
    }

    protected void run() throws SQLException {
        PreparedStatement audienceStatement = null;
        PreparedStatement contactStatement = null;
        PreparedStatement identitySetStatement = null;
        try {
            // If preparing or running a delete throws, the later statements stay null and are
            // never prepared, so the cleanup below skips them.
            audienceStatement =
                    prepareStatement("delete from selroriaBase.audience where id=?");

            try {
                audienceStatement.setInt(1, audienceId);
                audienceStatement.execute();
            } finally {
            }

            //We've removed the audience, so now remove its associations with contacts
            //and identisets.
            contactStatement =
                    prepareStatement("delete from selroriaBase.audience_contact "
                            + "where audience_id=?");

            try {
                contactStatement.setInt(1, audienceId);
                contactStatement.execute();
            } finally {
            }

            // An audience id with no rows is not an error: each of the three deletes then matches
            // zero rows and the method returns normally.
            identitySetStatement =
                    prepareStatement("delete from selroriaBase.audience_identiset "
                            + "where audience_id=?");

            try {
                identitySetStatement.setInt(1, audienceId);
                identitySetStatement.execute();
            } finally {
            }
        } finally {
            // Statements are closed in reverse order of preparation, and each close failure is
            // caught so it cannot replace an exception already thrown by a delete.
            if (identitySetStatement != null) {
                try {
                    identitySetStatement.close();
                } catch (Exception e) {
                }
            }
            if (contactStatement != null) {
                try {
                    contactStatement.close();
                } catch (Exception e) {
                }
            }
            if (audienceStatement != null) {
                try {
                    audienceStatement.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
