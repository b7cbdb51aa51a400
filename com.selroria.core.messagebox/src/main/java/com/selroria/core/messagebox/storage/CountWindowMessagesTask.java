/*
 * Counts the stored messages of one box whose id lies in a window above a given id, whose schema
 * matches, and whose arrival time is later than a given time. run() prepares the query through the
 * inherited prepareStatement, lets the owning MessageBoxStorage bind its parameters, and writes
 * the number into the caller's CountHolder.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class CountWindowMessagesTask extends DatabaseTask
{
    final MessageBoxStorage owner;

    private final int boxId;

    private final int afterId;

    private final long arrivalTime;

    private final String msgSchema;

    private final CountHolder counter;

    CountWindowMessagesTask(MessageBoxStorage owner, boolean transactional, int boxId, int messageId, long arrivalTime, String msgSchema,
        CountHolder counter)
    {
        super(transactional);
        this.owner = owner;
        this.boxId = boxId;
        // The given messageId is the exclusive lower bound of the id window.
        this.afterId = messageId;
        this.arrivalTime = arrivalTime;
        this.msgSchema = msgSchema;
        this.counter = counter;
    }

    @Override
    protected void run() throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The query has five placeholders, with strict bounds on the lower id and arrival time
            // and an inclusive upper id bound; bindWindowParams has to fill them in placeholder
            // order.
            ps = this.prepareStatement("select count(id)  from selroriaBase.message where boxId = ? and id > ? and id <= ? and msgschema = ? and arrivalTime > ?");
            this.owner.bindWindowParams(ps, this.boxId, this.afterId, this.arrivalTime, this.msgSchema);
            rs = ps.executeQuery();
            // A count with no GROUP BY returns one row even when nothing matches, so a successful
            // query sets the holder, to 0 in that case.
            if (rs.next()) {
                this.counter.setCount(rs.getInt(1));
            }
        } finally {
            // The result set is closed before its statement, and close failures are swallowed so
            // that a SQLException from the query still reaches the caller.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
