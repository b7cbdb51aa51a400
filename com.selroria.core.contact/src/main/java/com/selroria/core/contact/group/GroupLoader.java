/*
 * Streams every row of the group table, ordered by label, through the storage's readGroup mapper
 * and passes each resulting group to the sink as soon as it is read, so no list of groups is
 * built.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.a.a.DefaultGroup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class GroupLoader extends DatabaseTask {
  //--------------------------------------------------------------------------
  final SqlGroupStorage rowMapper;
  private final MetricsSink groupSink;

  //--------------------------------------------------------------------------
  GroupLoader(SqlGroupStorage rowMapper, boolean transactional, MetricsSink sink) {
    super(transactional);
    this.rowMapper = rowMapper;
    this.groupSink = sink;
  }

  protected void run() throws SQLException {
    final String SQL = "SELECT * FROM selroriaBase.groop ORDER BY groopLabel";
    PreparedStatement statement = null;
    ResultSet rs = null;
    
    try {
      statement = prepareStatement(SQL);
      rs = statement.executeQuery();
      while (rs.next()) {
        DefaultGroup dg = rowMapper.readGroup(rs);
        groupSink.accept(dg);
      }
    } finally {
      // The result set is closed before its statement, and close failures are swallowed so they
      // never replace an exception thrown by the query or the mapping.
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception ignore) {
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (Exception ignore) {
        }
      }
    }
  }
}
