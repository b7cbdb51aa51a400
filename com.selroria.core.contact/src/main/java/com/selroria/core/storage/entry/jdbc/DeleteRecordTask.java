/*
 * Deletes the Operational row whose opkey matches the key, using a prepared statement built on the
 * connection of the statement it is given.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class DeleteRecordTask extends StatementTask {
  
  final JdbcStorage jdbc;

  private final String key;

  DeleteRecordTask(JdbcStorage conn,final boolean transactional, final String key) {
    super(transactional);
    this.jdbc = conn;
    this.key = key;
  }

  protected void execute(final Statement stmt) 
      throws SQLException
  {
    PreparedStatement delete = stmt.getConnection().prepareStatement(
        "delete from selroriaBase.Operational where opkey=?");
    try {
      // String.valueOf turns a null key into the text "null", so the statement then matches only a
      // row stored under that text.
      delete.setString(1, String.valueOf(key));
      delete.execute();
    } finally {
      // Closed in finally, so the statement is released even when the delete fails.
      delete.close();
    }
  }

}
