/*
 * Reads every row of the messagebox table, builds a folder object from each row and passes it to
 * the collector in boxName order. Nothing is returned; the collector gathers the results. An empty
 * table means the collector is never called.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.storage.impl.MessageBoxFolderImpl;
import com.selroria.core.messagebox.store.MessageBoxFolder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class LoadMessageBoxesTask extends DatabaseTask {

    private final MessageCollector callback;
    final MessageBoxStorage owner;

    /**
     * The transactional flag is passed to the task base class, which decides how the statements
     * below are run.
     */
    LoadMessageBoxesTask(MessageBoxStorage messageStore, boolean transactional, MessageCollector collector) {
        super(transactional);
        this.owner = messageStore;
        this.callback = collector;
    }

    protected void run() throws SQLException {
        PreparedStatement prepareStatement = null;
        ResultSet resultSet = null;
        try {
            // Rows arrive sorted by boxName using the database's own comparison.
            prepareStatement = prepareStatement("select * from selroriaBase.messagebox order by boxName");
            resultSet = prepareStatement.executeQuery();
            while (resultSet.next()) {
                MessageBoxFolder messageBoxFolderImpl = new MessageBoxFolderImpl();
                messageBoxFolderImpl.setId(resultSet.getInt("id"));
                messageBoxFolderImpl.setLabel(resultSet.getString("boxName"));
                messageBoxFolderImpl.setIconName(resultSet.getString("iconName"));
                // Only the value 1 means permanent; 0 or any other value gives false, matching how
                // InsertMessageBoxTask writes the flag.
                messageBoxFolderImpl.setPermanent(resultSet.getInt("permanent") == 1);
                // Each row gets a fresh folder object, so the collector may keep the reference.
                this.callback.addMessage(messageBoxFolderImpl);
            }
        } finally {
            // Close failures are swallowed so they cannot hide an error raised while reading rows.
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
