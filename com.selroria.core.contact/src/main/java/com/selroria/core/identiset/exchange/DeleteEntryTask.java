/*
 * Database task that deletes one exchange entry by id as a prepared statement. Audience rows for
 * that entry go with it through the foreign key's cascade. An id that matches no row deletes
 * nothing and raises no error here.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class DeleteEntryTask extends DatabaseTask
{
  final DatabaseIdentisetStorage owner;
  private final int id;

  DeleteEntryTask(DatabaseIdentisetStorage storage, boolean transactional, int entryId) {
    super(transactional);owner = storage;

    id = entryId;
  }

  protected void run() throws SQLException {
    PreparedStatement statement = null;
    try {
      statement = prepareStatement("delete from selroriaBase.identisetExchange where id=?");
      statement.setInt(1, id);
      statement.execute();
    } finally {
      if (statement != null) try {
          statement.close(); } catch (Exception ignored) {
        }
    }
  }
}
