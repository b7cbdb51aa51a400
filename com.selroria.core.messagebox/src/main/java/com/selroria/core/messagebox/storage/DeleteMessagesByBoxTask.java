/*
 * Deletes every stored message of one box with a single statement, prepared through the inherited
 * prepareStatement and closed whether or not execution fails.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class DeleteMessagesByBoxTask extends DatabaseTask
{
    final MessageBoxStorage owner;

    private final int boxId;

    DeleteMessagesByBoxTask(MessageBoxStorage owner, boolean transactional, int boxId)
    {
        super(transactional);
        this.owner = owner;
        this.boxId = boxId;
    }

    @Override
    protected void run() throws SQLException
    {
        PreparedStatement ps = null;
        try {
            ps = this.prepareStatement("delete from selroriaBase.message where boxId =?");
            ps.setInt(1, this.boxId);
            // A box with no messages matches no rows, so the delete does nothing and raises no
            // error.
            ps.execute();
        } finally {
            // An exception from close is swallowed so it cannot replace a SQLException thrown by
            // the delete.
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
