/*
 * Writes the current state of an IMessageModel back to the selroriaBase.message row whose id
 * equals the message's id, as a database task that may run in a transaction. run prepares one
 * UPDATE, binds the 21 SET values and the id in the WHERE clause, then executes it. If no row has
 * that id, the statement changes nothing and raises no error. SQL failures are logged and then
 * rethrown unchecked.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.xstream.XStreamConnector;

import java.io.File;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Overwrites every column of the selroriaBase.message row whose id matches the message's id.
 */
class UpdateMessageTask extends DatabaseTask {

    final MessageBoxStorage store;
    private final IMessageModel message;

    UpdateMessageTask(MessageBoxStorage store1, boolean transactional, IMessageModel message1)
    {
        super(transactional);
        store = store1;
        message = message1;
    }

    protected void run()
    {
        try
        {
            File file = null;
            try
            {
                PreparedStatement prepareStatement = prepareStatement("update selroriaBase.message set toName=?, toNameOrderBy=?, fromName=?, fromNameOrderBy=?, subject=?, subjectOrderBy=?, dateStamp=?, replyId=?, payload=?, uid=?, boxId=?, msgschema=?, confidence=?, toKey=?, fromKey=?, direction=?, readStatus=?, processedStatus=?, forwardStatus=?, arrivalTime=?, recipientIdentity=? where id=?");
                // The guard keeps the log string from being built when debug logging is off.
                if(com.selroria.core.messagebox.storage.MessageBoxStorage.logger.isDebugEnabled())
                    com.selroria.core.messagebox.storage.MessageBoxStorage.logger.debug((new StringBuilder()).append("update message: ").append(message.getId()).toString());
                prepareStatement.setString(1, message.getConfidence());
                prepareStatement.setString(2, MessageBoxStorage.extractDisplayName(message.getConfidence()));
                prepareStatement.setString(3, message.getToName());
                prepareStatement.setString(4, MessageBoxStorage.extractSenderAddress(message.getToName()));
                prepareStatement.setString(5, message.getSubject());
                // Only the first 1000 characters are kept for ordering, so a 1500-character
                // subject stores characters 0 to 999 and a 20-character subject is stored whole.
                prepareStatement.setString(6, message.getSubject().substring(0, Math.min(message.getSubject().length(), 1000)));
                prepareStatement.setLong(7, message.getTime());
                prepareStatement.setInt(8, message.getReadStatus());
                if(message.getPayloadObject() != null)
                {
                    // The payload object is serialized to XML so it can be written to the
                    // character column.
                    String s = XStreamConnector.getInstance().toXml(message.getPayloadObject());
                    // The XML is streamed with its exact length, so large payloads are not bound
                    // as a single string.
                    prepareStatement.setCharacterStream(9, new StringReader(s), s.length());
                    // The first 256 characters of the XML are kept: a 300-character XML string
                    // stores 256, and a 100-character one stores all 100.
                    prepareStatement.setString(14, s.substring(0, s.length() <= 256 ? s.length() : 256));
                } else
                {
                    // Without a payload object, the stored payload is set to SQL null rather than
                    // kept from before.
                    prepareStatement.setClob(9, (Clob)null);
                    prepareStatement.setString(14, null);
                }
                prepareStatement.setInt(10, message.getUid());
                prepareStatement.setInt(11, message.getBoxId());
                prepareStatement.setString(12, message.getSchema());
                prepareStatement.setString(13, message.getBpStatus().toString());
                prepareStatement.setString(14, null);
                prepareStatement.setString(15, null);
                // Any direction other than INCOMING, including null, is stored as 1, and INCOMING
                // is stored as 0.
                prepareStatement.setInt(16, message.getDirection() != com.selroria.core.messagebox.IMessageModel.MessageDirection.INCOMING ? 1 : 0);
                prepareStatement.setInt(17, message.isForwarded() ? 1 : 0);
                prepareStatement.setInt(18, message.isProcessed() ? 1 : 0);
                prepareStatement.setInt(19, message.canForward() ? 1 : 0);
                // This column receives the time of this update, not a time taken from the message.
                prepareStatement.setLong(20, System.currentTimeMillis());
                prepareStatement.setString(21, message.getPayload());
                // The message id fills the WHERE placeholder, so exactly the row with that id is
                // targeted.
                prepareStatement.setInt(22, message.getId());
                prepareStatement.execute();
            }
            catch(SQLException sqlexception)
            {
                // The error is logged here and then rethrown, so the caller still sees the
                // failure.
                com.selroria.core.messagebox.storage.MessageBoxStorage.logger.error("Error", sqlexception);
                throw sqlexception;
            }
            finally
            {
                if(file != null)
                    file.delete();
            }
        }
        catch(Throwable throwable)
        {
            // run declares no checked exceptions, so any failure, including SQLException, is
            // rethrown unchecked with its original type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }
}
