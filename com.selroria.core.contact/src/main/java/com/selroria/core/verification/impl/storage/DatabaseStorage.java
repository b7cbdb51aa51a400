/*
 * JDBC handle for the verification table. Each operation wraps its SQL in a statement task and
 * runs it through execute. The lookup task is built with transactional set to false, and the
 * insert, update, delete and table-creation tasks with true. initSchema creates the table when it
 * is absent and records the schema version.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.verification.VerificationRecord;
import com.selroria.core.verification.impl.VerificationData;

import java.sql.SQLException;

public class DatabaseStorage extends StorageHandle
{
    /**
     * initSchema stores this under the name VerificationStorage.
     */
    private static final int SCHEMA_VERSION = 1;

	public DatabaseStorage(String dbName)
	{
		super(dbName);
	}

	public DatabaseStorage()
	{
		super();
	}

	
	/**
	 * Results go to the sink rather than a return value; if no row matches, the sink is never
	 * called.
	 */
	public void queryByCertificate(String certificate, MetricsSink listener)
	{
		String ucertificate = certificate;
		try
		{
			// Errors are rethrown unchecked here, so the caller can tell a failed lookup from no
			// match.
			execute(new FindByCertificateQuery(this, false, ucertificate, listener));
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Certificate lookup failed", e);
		}
	}
	
	
	public void updateRecord(VerificationRecord er) throws SQLException
	{
		execute(new UpdateRecordQuery(this, true, er));
	}
	
	public void insertRecord(VerificationData er) throws SQLException
	{
		execute(new InsertRecordQuery(this, true, er));
	}

	
	public void initSchema() throws SQLException
	{
		if (!tableExists("selroriaBase", "Verification"))
		{
			execute(new CreateTableQuery(this, true));
		}
		setVersion("VerificationStorage", SCHEMA_VERSION);
	}
	public void remove(int id) throws SQLException
	{
		execute(new DeleteRecordQuery(this, true, id));
	}
}
