package com.selroria.core.audience2;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

/**
 * Creates the audience table and its two link tables, then seeds four audiences. AudienceStore
 * runs it only when selroriaBase.audience does not exist yet.
 */
class AudienceSchemaCreator extends StatementTask
{
    final AudienceStore store;

    AudienceSchemaCreator(AudienceStore store, boolean transactional)
    {
        super(transactional);
        this.store = store;
    }

    protected void execute(Statement statement)
    {
        try
        {
            // Column order here fixes the positional values used by every insert into
            // selroriaBase.audience.
            statement.execute("create table selroriaBase.audience(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT audience_pk PRIMARY KEY, audienceLabel varchar(128), entityName varchar(128), contactDetailItemId INTEGER, receivesIdentisets INTEGER, receivesMessages INTEGER, receivesChats INTEGER, defaultInvitation LONG VARCHAR )");
            statement.execute("create table selroriaBase.audience_contact (audience_id INTEGER NOT NULL, contact_id INTEGER NOT NULL)");
            statement.execute("create table selroriaBase.audience_identiset (audience_id INTEGER NOT NULL, identiset_id INTEGER NOT NULL  )");
            // In the fresh table these rows get ids 1 to 4 in statement order. Values are label,
            // null entityName, item id 0, all three flags 1, and an empty invitation.
            statement.execute("insert into selroriaBase.audience values (DEFAULT, \'Selroria Community\', null, 0, 1, 1, 1, \'\')");
            statement.execute("insert into selroriaBase.audience values (DEFAULT, \'Empty\', null, 0, 1, 1, 1, \'\')");
            statement.execute("insert into selroriaBase.audience values (DEFAULT, \'Business\', null, 0, 1, 1, 1, \'\')");
            statement.execute("insert into selroriaBase.audience values (DEFAULT, \'Personal\', null, 0, 1, 1, 1, \'\')");
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
