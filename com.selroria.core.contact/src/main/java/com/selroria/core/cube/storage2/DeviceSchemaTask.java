/*
 * Defines the schema task that creates the device table, with an identity primary key counting up
 * from 1 and columns for a label and an integer type.
 */
package com.selroria.core.cube.storage2;

import java.sql.SQLException;
import java.sql.Statement;

import com.selroria.common.storage.db.jdbc.StatementTask;

/**
 * Unlike the location and audience tables, the device table is created with no seed rows.
 */
class DeviceSchemaTask extends StatementTask {

    /**
     * Only the transactional flag reaches the superclass; the parent argument is not kept.
     */
    DeviceSchemaTask(DeviceTableStorage parent, boolean transactional) {
        super(transactional);
    }

    protected void execute(Statement statement) throws SQLException {

        // A plain create table fails with SQLException if the device table already exists.
        statement.execute("create table selroriaBase.device("
                + "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY "
                + "(START WITH 1, INCREMENT BY 1) "
                + "CONSTRAINT device_pk PRIMARY KEY, "
                + "deviceLabel varchar(128), "
                + "deviceType INTEGER"
                + ")");
    }
}
