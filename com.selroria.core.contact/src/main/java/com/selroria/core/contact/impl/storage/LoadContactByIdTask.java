/*
 * Reads the selroriaBase.contact row with the given id, builds a contact from it through the
 * storage's readContact and passes it to the consumer. If no row matches, the consumer is never
 * called.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads the contact row of one id, with its detail items, and hands it to the consumer.
 */
class LoadContactByIdTask extends DatabaseTask {
    private final MetricsSink consumer;
    private final int id;
    final ContactDbStorage storage;

    LoadContactByIdTask(ContactDbStorage storage, boolean transactional, int id, MetricsSink consumer){
        super(transactional);
        this.storage=storage;
        this.id=id;
        this.consumer=consumer;
    }

    protected void run() throws SQLException {
        PreparedStatement stmt = prepareStatement("select * from selroriaBase.contact where id=?");
        stmt.setInt(1, id);
        ResultSet rs = stmt.executeQuery();
        try {
            if (rs.next()) {
                consumer.accept(storage.readContact(rs));
            }
        }
        finally {
            // Closing in finally frees the result set even when readContact or the consumer
            // throws.
            rs.close();
        }
    }
}
