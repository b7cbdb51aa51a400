/*
 * Creates the ComPriority table through the Statement the base task supplies: a generated integer
 * id key, three integer columns that reference other tables, and a plain priority column, none but
 * id declared NOT NULL.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.SQLException;
import java.sql.Statement;

class ComPriorityTableCreator extends StatementTask
{
    final ComPriorityDbStorage owner;

    ComPriorityTableCreator(ComPriorityDbStorage owner, boolean transactional)
    {
        super(transactional);
        this.owner = owner;
    }

    /**
     * Issues one CREATE TABLE with no existence check, so running it when the table is already
     * present makes the database reject it and the SQLException propagates.
     */
    protected void execute(Statement stmt) throws SQLException
    {
        // The audience, disposition and comMetrics tables must exist first. Deleting a referenced
        // row deletes its ComPriority rows, and changing a referenced key is refused.
        stmt.execute(
            "create table selroriaBase.ComPriority("+
            "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT ComPriority_pk PRIMARY KEY, "+
            "audienceId INTEGER CONSTRAINT compriority_audience_fk REFERENCES selroriaBase.audience ON DELETE CASCADE ON UPDATE RESTRICT, "+
            "dispositionId INTEGER CONSTRAINT compriority_disposition_fk REFERENCES selroriaBase.disposition ON DELETE CASCADE ON UPDATE RESTRICT, "+
            "comMetricsId INTEGER CONSTRAINT compriority_comMetrics_fk REFERENCES selroriaBase.comMetrics ON DELETE CASCADE ON UPDATE RESTRICT, "+
            "priority INTEGER)");
    }
}
