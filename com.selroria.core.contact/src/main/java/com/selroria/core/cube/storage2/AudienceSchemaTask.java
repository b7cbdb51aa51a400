/*
 * Builds the audience schema in one statement. It creates the audience table with an identity id,
 * two link tables that pair audience ids with contact ids and identiset ids, and three seeded
 * audiences.
 */
package com.selroria.core.cube.storage2;

import java.sql.SQLException;
import java.sql.Statement;

import com.selroria.common.storage.db.jdbc.StatementTask;

/**
 * A Storage Task that is used to create the database tables
 * for Audiences.
 */
class AudienceSchemaTask extends StatementTask {

    /**
     * The parent is not kept; only the transactional flag is passed on.
     */
    AudienceSchemaTask(AudienceStorage parent, boolean transactional) {
        super(transactional);
    }

    protected void execute(Statement statement) throws SQLException {
        // The audience columns are listed in the order the positional inserts below rely on, so
        // adding or reordering a column means changing every insert value list.
        statement.execute("create table selroriaBase.audience("
                + "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY "
                + "(START WITH 1, INCREMENT BY 1), "
                + "audienceLabel varchar(128), "
                + "entityName varchar(128), "
                + "contactDetailItemId INTEGER, "
                + "receivesIdentisets INTEGER, "
                + "receivesMessages INTEGER, "
                + "receivesChats INTEGER, "
                + "defaultInvitation VARCHAR(256) "
                + ")");

        statement.execute("create table selroriaBase.audience_contact "
                + "(audience_id INTEGER NOT NULL, contact_id INTEGER NOT NULL)");

        statement.execute("create table selroriaBase.audience_identiset "
                + "(audience_id INTEGER NOT NULL, identiset_id INTEGER NOT NULL  )");

        // On a freshly created table the identity starts at 1, so these rows get ids 1, 2 and 3 in
        // insert order. Each has no entity name, contact detail item 0 and all three receive flags
        // set to 1.
        statement.execute("insert into selroriaBase.audience values "
                + "(DEFAULT, 'Example Community', null, 0, 1, 1, 1, '')");
        statement.execute("insert into selroriaBase.audience values "
                + "(DEFAULT, 'Business', null, 0, 1, 1, 1, '')");
        statement.execute("insert into selroriaBase.audience values "
                + "(DEFAULT, 'Friends and Family', null, 0, 1, 1, 1, '')");
    }

}
