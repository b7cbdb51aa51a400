/*
 * Overwrites the three byte columns of the keyset row matching the keyset's id; if no row has that
 * id, nothing changes and no error is raised.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

class UpdateKeysetTask extends DatabaseTask {
    final JdbcKeysetStorage owner;

    private final Keyset keyset;

    UpdateKeysetTask(JdbcKeysetStorage owner, boolean transactional, Keyset kset) {
        super(transactional);
        this.owner = owner;
        keyset = kset;
    }

    protected void run() throws SQLException {
        PreparedStatement _ls = null;
        try {
            _ls = prepareStatement("update selroriaBase.Keyset " +
                "set privatekeyBytes=?, publickeyBytes=?, certificateBytes=? " +
                "where id=?");
            // Identity ids start at 1, so a positive id marks a keyset that was inserted; this
            // check runs only when assertions are enabled.
            assert (keyset.getId() > 0);
            // update skips 1,2,3. Set record id: 4
            _ls.setInt(4, keyset.getId());
            byte[] _bytes = keyset.getPrivateKey();
            // Null arrays are bound explicitly as SQL NULL of type VARBINARY. For example, id 3
            // with no certificate binds (private, public, NULL, 3).
            if(_bytes == null) {
                _ls.setNull(1, Types.VARBINARY);
            } else {
                _ls.setBytes(1, _bytes);
            }
            _bytes = keyset.getPublicKey();
            if(_bytes == null) {
                _ls.setNull(2, Types.VARBINARY);
            } else {
                _ls.setBytes(2, _bytes);
            }
            _bytes = keyset.getCertificate();
            if(_bytes == null) {
                _ls.setNull(3, Types.VARBINARY);
            } else {
                _ls.setBytes(3, _bytes);
            }
            // ready to update
            _ls.execute();
        } finally {
            if (_ls != null) {
                // Close errors are ignored so they cannot mask a failure from execute.
                try { _ls.close(); } catch (Exception ignored) {}
            }
        }
    }
}
