/*
 * Loads one message row by id and stores the mapped model in element 0 of the caller's holder
 * array. The caller reads it after the task runs and finds it unchanged if no row has that id.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.IMessageModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class LoadMessageTask extends DatabaseTask {

    private final int messageId;
    /**
     * This is an out-parameter: only element 0 is written, so the array needs a length of at least
     * 1.
     */
    private final IMessageModel[] resultHolder;
    final MessageBoxStorage owner;

    LoadMessageTask(MessageBoxStorage messageStore, boolean transactional, int messageId, IMessageModel[] resultHolder) {
        super(transactional);
        this.owner = messageStore;
        this.messageId = messageId;
        this.resultHolder = resultHolder;
    }

    protected void run() throws SQLException {
        PreparedStatement prepareStatement = null;
        ResultSet resultSet = null;
        try {
            // These columns are what the owner's readMessage gets to build the model from; payload
            // is not among them, and LoadMessagePayloadTask reads that column on its own.
            prepareStatement = prepareStatement("select id, boxId, toName, fromName, subject, dateStamp, replyId, msgschema, uid, confidence, tokey, fromKey, direction, readStatus, processedStatus, forwardStatus from selroriaBase.message where id = ?");
            prepareStatement.setInt(1, this.messageId);
            resultSet = prepareStatement.executeQuery();
            // id is the key, so only the first row is read.
            if (resultSet.next()) {
                this.resultHolder[0] = this.owner.readMessage(resultSet);
            }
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
