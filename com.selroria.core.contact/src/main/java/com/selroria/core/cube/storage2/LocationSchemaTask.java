/*
 * Creates the Location table with an identity id and a label column, then seeds five named
 * locations.
 */
package com.selroria.core.cube.storage2;

import java.sql.SQLException;
import java.sql.Statement;

import com.selroria.common.storage.db.jdbc.StatementTask;

class LocationSchemaTask extends StatementTask {

    LocationSchemaTask(LocationStorage parent, boolean transactional) {
        super(transactional);
    }

    protected void execute(Statement statement) throws SQLException {

        statement.execute("create table selroriaBase.Location("
                + "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY "
                + "(START WITH 1, INCREMENT BY 1) "
                + "CONSTRAINT Location_pk PRIMARY KEY, "
                + "LocationLabel varchar(128) "
                + ")");

        // Unquoted table names are case-insensitive in SQL, so location here is the Location table
        // just created. On a fresh table the five rows get ids 1 to 5 in this order, with Home as
        // 1.
        statement.execute("insert into selroriaBase.location values "
                + "(DEFAULT, 'Home')");
        statement.execute("insert into selroriaBase.location values "
                + "(DEFAULT, 'Home Office')");
        statement.execute("insert into selroriaBase.location values "
                + "(DEFAULT, 'Travelling')");
        statement.execute("insert into selroriaBase.location values "
                + "(DEFAULT, 'Business')");
        statement.execute("insert into selroriaBase.location values "
                + "(DEFAULT, 'Business at desk')");
    }
}
