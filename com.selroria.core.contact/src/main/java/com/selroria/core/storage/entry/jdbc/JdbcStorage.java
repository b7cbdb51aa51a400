/*
 * Runs operational-table SQL by wrapping each operation in a task object and handing it to
 * StorageHandle.execute. Inserts, updates and deletes run as transactional tasks, and selects run
 * as non-transactional ones. ensureTable creates the table when it is missing and records the
 * schema version.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.storage.OperationalStorage;
import com.selroria.core.storage.Record;

import java.sql.SQLException;

public class JdbcStorage extends StorageHandle
{
	
  /** Schema version */
  private static final int SCHEMA_VERSION = 3;
  
  public JdbcStorage(String dbName) {
    super(dbName);
  }
  
  public JdbcStorage() {
    super();
  }
  
  public void insertRecord(Record m) throws SQLException
  {
		execute(new InsertRecordTask(this, true, m));
  }
  
  public void selectRecord(String key, MetricsSink sink)     
  {
  		final String keyCopy = key;
  		// Any failure is rethrown as an unchecked exception, so the caller does not
  		// mistake it for a missing record.
  		try {
			execute(new SelectRecordTask(this, false, keyCopy, sink));
  		}
  		catch (Exception e) {
  			throw new RuntimeException(e);
  		}
  }
  
  public void updateRecord(Record m) throws SQLException
  {
		execute(new UpdateRecordTask(this, true, m));
  }
  
  public void ensureTable() throws SQLException
  {
    // The table is created only when missing, but the version is written on every call, even when
    // the table already exists.
    if (!tableExists("selroriaBase", "Operational")) {
			execute(new CreateTableTask(this, true));
		}
    setVersion(OperationalStorage.STORAGE_NAME, SCHEMA_VERSION);
  }
  public void remove(String key) throws SQLException {
    execute(new DeleteRecordTask(this, true, key));
  }
}
