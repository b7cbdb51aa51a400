package com.selroria.core.cube.storage2;

import java.sql.Statement;

/**
 * Creates selroriaBase.ComMeans. Its rows are deleted together with their contact through the
 * cascading foreign key.
 */
class CreateComMeansTableTask
    extends com.selroria.common.storage.db.jdbc.StatementTask
{
    final ComMeansDbStorage owner;
    
    CreateComMeansTableTask(ComMeansDbStorage comMeansDbStorage,boolean transactional)
    {
        super(transactional);
        owner = comMeansDbStorage;
    }
    
    protected void execute(Statement sql)
    {
        try{
        	
        // selroriaBase.contact must already exist. Only contactId is constrained, and ubietyId and
        // channelId are plain integers.
        sql.execute("create table selroriaBase.ComMeans(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT ComMeans_pk PRIMARY KEY, contactId INTEGER CONSTRAINT comMeans_fk REFERENCES selroriaBase.contact ON DELETE CASCADE ON UPDATE RESTRICT, ubietyId INTEGER, identityString VARCHAR(256), channelId INTEGER, priorityValue INTEGER, rtp INTEGER)");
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
