/*
 * Reads the keyset row with the given id into a new KeysetBuilder and hands that builder to the
 * sink. When no row matches, the sink is not called at all, which callers see as no result rather
 * than an error.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class LoadKeysetTask extends DatabaseTask {
    final JdbcKeysetStorage owner;

    private final int id;
    private final MetricsSink callback;

    LoadKeysetTask(JdbcKeysetStorage owner, boolean transactional, int id, MetricsSink callback) {
        super(transactional);
        this.owner = owner;
        this.id = id;
        this.callback = callback;
    }

    protected void run() throws SQLException {
        PreparedStatement _ls = null;
        ResultSet _rs = null;
        try {
            _ls = prepareStatement("SELECT * FROM selroriaBase.Keyset where id=?");
            _ls.setInt(1, id);
            _rs = _ls.executeQuery();
            if (_rs.next()) {
                KeysetBuilder tmpkeyset = new KeysetBuilder();
                // we know our column names
                tmpkeyset.setId(id);
                tmpkeyset.setPrivateKey(_rs.getBytes("privatekeyBytes"));
                tmpkeyset.setPublicKey(_rs.getBytes("publickeyBytes"));
                tmpkeyset.setCertificate(_rs.getBytes("certificateBytes"));
                callback.accept(tmpkeyset);
            }
        } finally {
            if (_rs != null) {
                // The result set is closed before its statement, and close errors are ignored so
                // an earlier SQL exception stays the one thrown.
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_ls != null) {
                try { _ls.close(); } catch (Exception ignored) {}
            }
        }
    }
}
