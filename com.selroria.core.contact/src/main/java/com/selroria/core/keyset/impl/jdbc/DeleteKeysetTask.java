/*
 * Deletes the keyset row with the given id; an id that matches no row deletes nothing and raises
 * no error.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class DeleteKeysetTask extends DatabaseTask {
    final JdbcKeysetStorage owner;

    private final int id;

    DeleteKeysetTask(JdbcKeysetStorage owner, boolean transactional, int id) {
        super(transactional);
        this.owner = owner;
        this.id = id;
    }

    protected void run() throws SQLException {
        PreparedStatement _ls = null;
        try {
            _ls = prepareStatement("delete from selroriaBase.Keyset " +
                "where id=?");
            _ls.setInt(1, id);
            _ls.execute();
        } finally {
            if (_ls != null) {
                // Close errors are swallowed so they cannot replace an exception already thrown by
                // the delete.
                try { _ls.close(); } catch (Exception ignored) {}
            }
        }
    }
}
