/*
 * execute() issues a single CREATE TABLE whose locationId and dispositionId are foreign keys, so
 * the Location and Disposition tables must exist before this task runs.
 */
package com.selroria.core.cube.storage2;

import java.sql.Statement;

/**
 * Creates selroriaBase.Ubiety. UbietyStorage queues this task only when the table is missing.
 */
class CreateUbietyTableTask
    extends com.selroria.common.storage.db.jdbc.StatementTask
{
    final UbietyStorage ubietyStorage;
    
    CreateUbietyTableTask(UbietyStorage ubietyStorage2,boolean transactional)
    {
        super(transactional);
        this.ubietyStorage = ubietyStorage2;
    }
    
    protected void execute(Statement sql)
    {
        try
        {
            // With ON DELETE CASCADE, deleting a Location row (as LocationDeleteTask does) or a
            // Disposition row also deletes every Ubiety row pointing at it. The text matches
            // UbietyStorage.CREATE_TABLE_SQL, so a schema change has to be made in both places.
            sql.execute("create table selroriaBase.Ubiety(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT Ubiety_pk PRIMARY KEY, locationId INTEGER CONSTRAINT location_fk REFERENCES selroriaBase.location ON DELETE CASCADE ON UPDATE RESTRICT, dispositionId INTEGER CONSTRAINT disposition_fk REFERENCES selroriaBase.disposition ON DELETE CASCADE ON UPDATE RESTRICT, description VARCHAR(256))");
        }
        catch (Throwable t)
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
