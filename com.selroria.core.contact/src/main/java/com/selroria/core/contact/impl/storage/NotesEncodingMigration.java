/*
 * Walks the contact notes column with a forward-only, updatable cursor, so changed values are
 * written through the result set with updateRow rather than by separate UPDATE statements. A
 * counter of updated rows decides when to commit on the statement's connection, and the cursor and
 * statement are closed in finally whichever way the loop ends.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.impl.conversion.ConverterFacade;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Passes every stored contact note through the notes converter and writes back
 * changed values, committing after every 200 updated rows.
 */
class NotesEncodingMigration extends DatabaseTask {

    NotesEncodingMigration(ContactDetailOrgMigration store, boolean transactional) {
        super(transactional);
        this.store = store;
    }

    /**
     * Lombok's SneakyThrows lets SQLException from the JDBC calls leave run without being
     * declared.
     */
    @Override
    @SneakyThrows
    protected void run() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepareStatement("SELECT notes FROM selroriaBase.contact", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            rs = ps.executeQuery();
            int batch = 0;
            while (rs.next()) {
                boolean updateRequired = false;
                String notes = rs.getString("notes");
                // Null notes and the literal "<null>" marker are skipped and do not count toward
                // the batch.
                if (notes != null && !"<null>".equals(notes)) {
                    String newValue = ConverterFacade.convertEducationNotes(notes);
                    if (newValue != notes) {
                        rs.updateString("notes", newValue);
                        updateRequired = true;
                    }
                }
                if (updateRequired) {
                    rs.updateRow();
                    batch++;
                }
                // Only updated rows advance the counter: with 450 updates, commits fall after the
                // 200th and the 400th, and the last 50 are not committed inside this loop.
                if (batch >= 200) {
                    ps.getConnection().commit();
                    batch = 0;
                }
            }
        }
        finally {
            // Close exceptions are swallowed so they cannot replace an exception thrown by the
            // loop.
            if (rs != null) {
                try { rs.close(); } catch (Exception ignored) {}
            }
            if (ps != null) {
                try { ps.close(); } catch (Exception ignored) {}
            }
        }
    }

    final ContactDetailOrgMigration store;
}
