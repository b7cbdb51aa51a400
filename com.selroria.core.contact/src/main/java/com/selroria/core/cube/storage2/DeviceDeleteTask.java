/*
 * Deletes the one device row with the given id; an unknown id removes nothing and is not an error.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

class DeviceDeleteTask extends DatabaseTask {

    private final int id;

    DeviceDeleteTask(DeviceTableStorage parent, boolean transactional, int id) {
        super(transactional);
        this.id = id;
    }

    protected void run() throws SQLException {
        PreparedStatement statement = null;

        try {
            statement = prepareStatement("delete from selroriaBase.device where id=?");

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
