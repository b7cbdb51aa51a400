/*
 * Deletes the verification row with the id it was built with when the storage runs the task; the
 * int id is joined straight into the SQL text.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

class DeleteRecordQuery extends StatementTask
{
	/**
	 * Set once at construction; an id with no matching row deletes nothing.
	 */
	private final int id;
    final DatabaseStorage database;
    
    DeleteRecordQuery(DatabaseStorage _database, boolean transactional,  int id)
    {
        super(transactional);
        database = _database;
        
		this.id = id;
    }
    
    protected void execute(Statement s) throws Exception
    {

    	// Matches at most one row, since id is the generated identity.
    	s.execute("delete from selroriaBase.Verification where id="+id);

    }
}
