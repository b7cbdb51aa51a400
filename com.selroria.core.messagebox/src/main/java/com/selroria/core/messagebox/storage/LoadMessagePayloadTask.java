/*
 * Fetches the payload column of one message by id and turns its XML into the given model's payload
 * object, using the shared XStream connector. The model is changed in place. When no row matches
 * or the column is null, the model is left as it was.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.xstream.XStreamConnector;

import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class LoadMessagePayloadTask extends DatabaseTask {

    private final int messageId;
    private final IMessageModel model;
    final MessageBoxStorage owner;

    LoadMessagePayloadTask(MessageBoxStorage messageStore, boolean transactional, int messageId, IMessageModel model) {
        super(transactional);
        this.owner = messageStore;
        this.messageId = messageId;
        this.model = model;
    }

    protected void run() throws SQLException {
        PreparedStatement prepareStatement = null;
        ResultSet resultSet = null;
        try {
            prepareStatement = prepareStatement("select payload from selroriaBase.message where Id = ?");
            prepareStatement.setInt(1, this.messageId);
            resultSet = prepareStatement.executeQuery();
            if (resultSet.next()) {
                // fromXml reads this stream before the result set is closed in finally, because
                // the stream depends on the result set staying open.
                Reader payload = resultSet.getCharacterStream("payload");
                if (payload != null) {
                    this.model.setPayloadObject(XStreamConnector.getInstance().fromXml(payload));
                }
            }
        } finally {
            // Close errors are swallowed so they cannot replace an exception thrown during the
            // read.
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
