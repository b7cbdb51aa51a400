/*
 * Overwrites the data column of the Operational row whose opkey matches the record's key.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.storage.Record;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class UpdateRecordTask extends DatabaseTask {

  final JdbcStorage jdbc;

  private final Record record;

  UpdateRecordTask(JdbcStorage conn,final boolean transactional, Record record) {
    super(transactional);
    this.jdbc = conn;
    this.record = record;
  }

  protected void run()
      throws SQLException
  {
    PreparedStatement stmt = null;
    try {
      stmt = prepareStatement("update selroriaBase.Operational set data=? where opkey=?");
      final String key = record.getKey();
      // Checked only when assertions are enabled. Otherwise a null key is bound as SQL NULL.
      assert (key != null);
      stmt.setString(1, record.getData());
      stmt.setString(2, key);
      // A key with no row matches nothing, and the update count is not checked, so no error is
      // raised.
      stmt.execute();
    } finally {
      if (stmt != null) try { stmt.close(); } catch (Exception e) {}
    }

  }

}
