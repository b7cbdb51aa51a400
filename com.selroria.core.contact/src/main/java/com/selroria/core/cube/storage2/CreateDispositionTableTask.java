/*
 * Runs as a StatementTask: execute() creates the Disposition table and then inserts the fixed rows
 * through the same Statement, in order, so DispositionSelectTask later reads them back ordered by
 * id. Any SQL failure leaves execute() as the original exception.
 */
package com.selroria.core.cube.storage2;

import java.sql.Statement;

/**
 * Creates selroriaBase.Disposition and seeds it with six fixed labels.
 */
class CreateDispositionTableTask
    extends com.selroria.common.storage.db.jdbc.StatementTask
{
    final DispositionStorage owner;
    
    CreateDispositionTableTask(DispositionStorage dispositionStorage,boolean transactional)
    {
        super(transactional);
        owner = dispositionStorage;
    }
    
    protected void execute(Statement sql)
    {
        try{
        	
        sql.execute("create table selroriaBase.Disposition(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT Disposition_pk PRIMARY KEY, dispositionLabel varchar(128), dispositionIcon VARCHAR(128) )");
        // DEFAULT is required for the id column because it is GENERATED ALWAYS. On a fresh table
        // the rows get ids 1 to 6 in the order written, so 'Meeting' gets 6. The lower-case table
        // name resolves to the same unquoted identifier as Disposition above.
        sql.execute("insert into selroriaBase.disposition values (DEFAULT, 'Available', 'unknown')");
        sql.execute("insert into selroriaBase.disposition values (DEFAULT, 'Unavailable', 'unknown')");
        sql.execute("insert into selroriaBase.disposition values (DEFAULT, 'Do Not Disturb', 'unknown')");
        sql.execute("insert into selroriaBase.disposition values (DEFAULT, 'Working', 'unknown')");
        sql.execute("insert into selroriaBase.disposition values (DEFAULT, 'Not working', 'unknown')");
        sql.execute("insert into selroriaBase.disposition values (DEFAULT, 'Meeting', 'unknown')");
    }catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
        }
    
    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
