/*
 * Deletes the ComPriority row whose id matches and keeps a reference to the storage that created
 * the task.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

class DeletePriority extends DatabaseTask {

    final ComPriorityDbStorage store;

    private final int id;

    DeletePriority(ComPriorityDbStorage parent, boolean transactional, int id) {
        super(transactional);
        this.store = parent;
        this.id = id;
    }

    protected void run() throws SQLException {
        PreparedStatement statement = null;

        try {
            statement = prepareStatement("delete from selroriaBase.ComPriority where id=?");
            try {
                statement.setInt(1, id);
                statement.execute();
            } finally {
            }
        } finally {
            // Closing in finally releases the statement even when the delete throws, and a close
            // failure is ignored so it cannot replace that exception.
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }

        }
    }
}
