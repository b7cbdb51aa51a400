/*
 * Inserts one record as a new row of the operational table, binding its key and then its data as
 * the two row values. The statement is prepared on the connection of the given statement and is
 * closed whether or not the insert succeeds.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.storage.Record;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class InsertRecordTask extends StatementTask {

  final JdbcStorage jdbc;

  private final Record record;

  InsertRecordTask(JdbcStorage conn,final boolean transactional, Record record) {
    super(transactional);
    this.jdbc = conn;
    this.record = record;
  }

  protected void execute(final Statement stmt) 
      throws SQLException
  {
    // With no column list, the table's columns must take the key first and the data second.
    PreparedStatement insert = stmt.getConnection().prepareStatement(
        "insert into selroriaBase.Operational values (?, ?)");
    try {
      // String.valueOf stores a null key or null data as the text "null", not as SQL NULL.
      insert.setString(1, String.valueOf(record.getKey()));
      insert.setString(2, String.valueOf(record.getData()));
      insert.execute();
    } finally {
      insert.close();
    }
  }

}
