/*
 * Creates the identiset exchange schema through one statement. The entry table has a generated
 * identity key, a unique contactId (so one row per contact) and a timestamp, with indexes on
 * contactId and on the timestamp. An audience table references entries, cascades on delete and
 * allows each label once per entry.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

class ExchangeSchemaCreator extends StatementTask {


    ExchangeSchemaCreator(DatabaseIdentisetStorage owner, boolean transactional) {
        super(transactional);

        this.owner = owner;
    }


    @Override
    protected void execute(Statement stmt) {
        try {

        // The identiset exchange table.
        StringBuilder sb = new StringBuilder("create table selroriaBase.identisetExchange (id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT entry_pk PRIMARY KEY, contactId INTEGER NOT NULL CONSTRAINT uniqueContact UNIQUE, terenceStamp BIGINT )");
        // The order matters, because the audience table's foreign key needs the exchange table to
        // exist; the first failing statement stops the rest.
        stmt.execute(sb.toString());

        sb = new StringBuilder("create index selroriaBase.ndx_identisetExchange1  on selroriaBase.identisetExchange (contactId)");
        stmt.execute(sb.toString());

        sb = new StringBuilder("create index selroriaBase.ndx_identisetExchange2  on selroriaBase.identisetExchange (terenceStamp)");
        stmt.execute(sb.toString());

        // The audience association table, one row per audience label of an exchange entry
        sb = new StringBuilder("create table selroriaBase.identisetExchange_audiences (entryId INTEGER CONSTRAINT entry_fk\tREFERENCES selroriaBase.identisetExchange ON DELETE CASCADE ON UPDATE RESTRICT, audienceLabel VARCHAR(256) NOT NULL)");
        // Deleting an entry removes its audience rows, while ON UPDATE RESTRICT refuses to change
        // an entry id that audience rows still reference.
        stmt.execute(sb.toString());

        // This unique index rejects a second row with the same entryId and audienceLabel.
        sb = new StringBuilder("create unique index selroriaBase.ndx_identisetExchange_audiences  on selroriaBase.identisetExchange_audiences (entryId, audienceLabel)");
        stmt.execute(sb.toString());

        }
        catch (Throwable t) {
            // SQLException and any other failure propagate unwrapped through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    final DatabaseIdentisetStorage owner;

}// end ExchangeSchemaCreator
