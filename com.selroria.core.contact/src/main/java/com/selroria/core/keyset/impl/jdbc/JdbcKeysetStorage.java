package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StorageHandle;

import java.sql.SQLException;

/**
 * JDBC access to the keyset table. Writes run serialized and loads do not, as set by each task's
 * transactional flag.
 */
public class JdbcKeysetStorage extends StorageHandle {

    /**
     * Written by createTables as the schema version for this storage.
     */
    private static final int VERSION = 2;

    private static final String PRIVATE_KEY_COLUMN = "privatekeyBytes";
    private static final String PUBLIC_KEY_COLUMN = "publickeyBytes";
    private static final String CERTIFICATE_COLUMN = "certificateBytes";

    private static final String CREATE_TABLE_SQL = "create table selroriaBase.keyset( " +
        "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
        "privatekeyBytes LONG VARCHAR FOR BIT DATA, " +
        "publickeyBytes LONG VARCHAR FOR BIT DATA, " +
        "certificateBytes LONG VARCHAR FOR BIT DATA )";

    private static final String INSERT_SQL = "insert into selroriaBase.Keyset " +
        "values (DEFAULT,?,?,?)";

    private static final String SELECT_SQL =
        "SELECT * FROM selroriaBase.Keyset where id=?";

    private static final String UPDATE_SQL =
        "update selroriaBase.Keyset " +
        "set privatekeyBytes=?, publickeyBytes=?, certificateBytes=? " +
        "where id=?";

    private static final String IDENTITY_SQL =
        "select IDENTITY_VAL_LOCAL() from selroriaBase.keyset";

    private static final String DELETE_SQL =
        "delete from selroriaBase.Keyset " +
        "where id=?";

    public JdbcKeysetStorage(String name) {
        super(name);
    }

    public JdbcKeysetStorage() {
    }

    /**
     * Insert the given new keyset. The keyset is updated to return the
     * ID of the newly created record.
     */
    public void insertKeyset(Keyset kset) throws SQLException {
        // When this returns, kset holds the id the database generated for the new row.
        execute(new InsertKeysetTask(this, true, kset));
    }

    public void loadKeyset(int keysetId, MetricsSink sink) throws SQLException {
        // The sink is called only if a row with this id exists.
        execute(new LoadKeysetTask(this, false, keysetId, sink));
    }
    public void updateKeyset(Keyset kset) throws SQLException {
        execute(new UpdateKeysetTask(this, true, kset));
    }

    /**
     * The table is created only when it is missing. The version is written on every call.
     */
    public void createTables() throws SQLException {
        // Table 'keyset' has the pertinent Keyset data
        if (!tableExists("selroriaBase", "keyset")) {
            execute( new CreateTableTask(this, true) );
        }

        // Record the storage version
        setVersion( JdbcKeysetRegistry.STORAGE_NAME, VERSION );
    }

    /**
     * Delete a record with the given id.
     */
    public void remove(int id) throws SQLException {
        execute(new DeleteKeysetTask(this, true, id));
    }
}
