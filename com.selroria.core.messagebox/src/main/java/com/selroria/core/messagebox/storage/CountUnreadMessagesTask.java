/*
 * Counts the messages of one box whose readStatus is 0 and returns the total through element 0 of
 * the caller's array. The caller reads it after the task has run.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class CountUnreadMessagesTask extends DatabaseTask {

    private final int boxId;
    /**
     * This is an out-parameter: only element 0 is written, so the array must have a length of at
     * least 1.
     */
    private final long[] counts;
    final MessageBoxStorage owner;

    CountUnreadMessagesTask(MessageBoxStorage messageStore, boolean transactional, int boxId, long[] counts) {
        super(transactional);
        this.owner = messageStore;
        this.boxId = boxId;
        this.counts = counts;
    }

    protected void run() throws SQLException {
        PreparedStatement prepareStatement = null;
        ResultSet resultSet = null;
        try {
            prepareStatement = prepareStatement("select count(id) from selroriaBase.message where boxId = ? and readStatus = ?");
            prepareStatement.setInt(1, this.boxId);
            // Only status 0 is counted; any other readStatus value leaves a message out.
            prepareStatement.setInt(2, 0);
            resultSet = prepareStatement.executeQuery();
            // If no row comes back, element 0 keeps the value the caller supplied.
            if (resultSet.next()) {
                this.counts[0] = resultSet.getInt(1);
            }
        } finally {
            // Close failures are ignored so they cannot replace an exception raised by the query.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                }
            }
            if (prepareStatement != null) {
                try {
                    prepareStatement.close();
                } catch (Exception e2) {
                }
            }
        }
    }
}
