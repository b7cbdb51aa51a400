/*
 * Inserts a keyset row and writes the database-generated id back into the same Keyset object. The
 * registry's addKeyset relies on this before it wraps the keyset in a record.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class InsertKeysetTask extends DatabaseTask {
    final JdbcKeysetStorage owner;

    private final Keyset keyset;

    InsertKeysetTask(JdbcKeysetStorage _stor,boolean transactional, Keyset kset) {
        super(transactional);
        owner = _stor;
        keyset = kset;
    }

    protected void run() throws SQLException {
        PreparedStatement _ls = null;
        PreparedStatement _idstmt = null;
        ResultSet _rs = null;
        // Insert row into Keyset table
        try {
            // DEFAULT fills the identity id column; the three parameters follow the table's column
            // order: private key, public key, certificate.
            _ls = prepareStatement("insert into selroriaBase.Keyset " +
                "values (DEFAULT,?,?,?)");
            _ls.setBytes(1, keyset.getPrivateKey());
            _ls.setBytes(2, keyset.getPublicKey());
            _ls.setBytes(3, keyset.getCertificate());

            // ready insert into table
            _ls.execute();

            // Retrieve newly inserted id
            // Derby specific
            _idstmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.keyset");
            // IDENTITY_VAL_LOCAL returns the identity value most recently generated on this
            // connection, so it must run on the same connection right after the insert. For
            // example, a new row given id 7 makes keyset.getId() return 7.
            _rs = _idstmt.executeQuery();
            _rs.next();
            keyset.setId(_rs.getInt(1));
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_idstmt != null) {
                try { _idstmt.close(); } catch (Exception ignored) {}
            }
            if (_ls != null) {
                try { _ls.close(); } catch (Exception ignored) {}
            }
        }
    }
}
