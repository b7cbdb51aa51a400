/*
 * Selects the Operational row whose opkey matches the key and passes its data column, wrapped in a
 * DataRecord, to the callback.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.storage.entry.DataRecord;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class SelectRecordTask extends StatementTask {

  final JdbcStorage jdbc;

  private final String key;
  private final MetricsSink callback;
  
  SelectRecordTask(JdbcStorage conn,final boolean transactional, final String key, final MetricsSink callback) {
    super(transactional);
    this.jdbc = conn;
    this.key = key;
    this.callback = callback;
  }

  protected void execute(final Statement stmt) 
      throws SQLException
  {
    PreparedStatement select = stmt.getConnection().prepareStatement(
        "SELECT * FROM selroriaBase.Operational where opkey=?");
    ResultSet rs = null;
    try {
      select.setString(1, String.valueOf(key));
      rs = select.executeQuery();

      // Only the first matching row is used. With no match, the callback is never called and the
      // caller's placeholder stays unchanged.
      if (rs.next()) {
        DataRecord r = new DataRecord(rs.getString("data"));
        callback.accept(r);
      } 
    } finally {
      // A failure while closing the result set is ignored, so the statement is still closed.
      if (rs != null) try { rs.close(); } catch (Exception e) {}
      select.close();
    }
  }

}
