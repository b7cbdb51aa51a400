/*
 * Database task that counts the rows in the exchange table and writes the count into a
 * caller-supplied one-element array. run returns void, so the array serves as the output slot.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class CountEntriesTask extends DatabaseTask
{
  final DatabaseIdentisetStorage owner;
  private final int[] countHolder;

  CountEntriesTask(DatabaseIdentisetStorage storage, boolean transactional, int[] result) {
    super(transactional);owner = storage;

    countHolder = result;
  }

  /**
   * The caller's array keeps its earlier value when the query returns no row.
   */
  protected void run() throws SQLException {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    try {
      statement = prepareStatement("SELECT COUNT(*) as COUNT FROM selroriaBase.identisetExchange");
      resultSet = statement.executeQuery();
      if (resultSet.next()) countHolder[0] = resultSet.getInt(1);
    } finally {
      // The result set closes before its statement. Close failures are ignored so they cannot hide
      // the query's own exception.
      if (resultSet != null) try {
          resultSet.close(); } catch (Exception ignored) {
        }
      if (statement != null) try {
          statement.close(); } catch (Exception ignored) {
        }
    }
  }
}
