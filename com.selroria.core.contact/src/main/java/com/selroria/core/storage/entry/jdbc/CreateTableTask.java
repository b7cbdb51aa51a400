/*
 * Creates the selroriaBase.Operational table, with a key column of up to 32 characters and a long
 * text data column, when the storage runs this statement task; the transactional flag goes to
 * StatementTask.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.SQLException;
import java.sql.Statement;

class CreateTableTask extends StatementTask {

  final JdbcStorage jdbc;

  CreateTableTask(JdbcStorage conn,final boolean transactional) {
    super(transactional);
    this.jdbc = conn;
  }

  protected void execute(final Statement stmt) 
      throws SQLException
  {
    // Keys are limited to 32 characters; Record.KEY has 18.
    stmt.execute("create table selroriaBase.Operational( opkey VARCHAR(32) NOT NULL, data LONG VARCHAR )");
  }

}
