/*
 * Inserts one folder as a new row of the messagebox table, then writes the generated id back onto
 * that same folder object. After the task runs, the caller's box carries its database id. The
 * first column is filled by DEFAULT, and the other three come from the label, icon name and
 * permanent flag.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.store.MessageBoxFolder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class InsertMessageBoxTask extends DatabaseTask {

    private final MessageBoxFolder box;

    final MessageBoxStorage owner;

    InsertMessageBoxTask(MessageBoxStorage messageStore, boolean transactional, MessageBoxFolder messageBoxFolder) {
        super(transactional);
        this.owner = messageStore;
        this.box = messageBoxFolder;
    }

    protected void run() throws SQLException {
        PreparedStatement prepareStatement = null;
        ResultSet resultSet = null;
        try {
            prepareStatement = prepareStatement("insert into selroriaBase.messagebox values (DEFAULT,?,?,?)");
            prepareStatement.setString(1, this.box.getLabel());
            prepareStatement.setString(2, this.box.getIconName());
            // Permanent is stored as 1; a non-permanent box is stored as 0.
            prepareStatement.setInt(3, this.box.isPermanent() ? 1 : 0);
            prepareStatement.execute();
            // The insert statement is closed here because the variable is reused; the finally
            // block only sees the second statement.
            prepareStatement.close();
            // IDENTITY_VAL_LOCAL returns the identity value made by the most recent insert on this
            // connection, so it has to run on the same connection right after the insert.
            prepareStatement = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.messagebox");
            resultSet = prepareStatement.executeQuery();
            resultSet.next();
            this.box.setId(resultSet.getInt(1));
        } finally {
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
