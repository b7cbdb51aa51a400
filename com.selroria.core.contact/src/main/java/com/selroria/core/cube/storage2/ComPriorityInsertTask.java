/*
 * Inserts one priority entry into selroriaBase.ComPriority, then stores the database-generated id
 * back on the entry through a second query in the same task.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.ScheduleEntryImpl;

class ComPriorityInsertTask extends DatabaseTask {

    private final ScheduleEntryImpl priority;

    ComPriorityInsertTask(ComPriorityDbStorage parent, boolean transactional, ScheduleEntryImpl priority) {
        super(transactional);
        this.priority = priority;
    }

    protected void run() throws SQLException {
        PreparedStatement statement = null;
        PreparedStatement statement2 = null;
        ResultSet results = null;

        try {
            statement = prepareStatement("insert into selroriaBase.ComPriority values (DEFAULT, ?, ?, ?, ?)");
            // Entry getters map to columns by position: min priority to audienceId, order to
            // dispositionId, max priority to comMetricsId and priority to priority.
            statement.setInt(1, priority.getMinPriority());
            statement.setInt(2, priority.getOrder());
            statement.setInt(3, priority.getMaxPriority());
            statement.setInt(4, priority.getPriority());
            statement.execute();

            // read back the generated id
            statement2 = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.ComPriority");
            // IDENTITY_VAL_LOCAL gives the identity generated by the latest single-row insert on
            // this connection, so it has to follow the insert in the same task. The insert
            // guarantees the table has a row, so next() finds one.
            results = statement2.executeQuery();
            results.next();
            priority.setId(results.getInt(1));
        } finally {
            // The result set, the query and the insert statement are closed in reverse order, with
            // close failures ignored so they cannot mask an insert or query error.
            if (results != null) {
                try {
                    results.close();
                } catch (Exception e) {
                }
            }

            if (statement2 != null) {
                try {
                    statement2.close();
                } catch (Exception e) {
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }

        }
    }
}
