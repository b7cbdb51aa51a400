/*
 * Runs one query for the group row with the given id, has the storage map it with readGroup and
 * hands the result to the sink; when no row has that id, the sink gets nothing.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the group row of one id, with its members, and hands it to the sink.
 */
class GroupByIdLoader extends DatabaseTask {
  final SqlGroupStorage rowMapper;
  private final int groupId;
  private final MetricsSink groupSink;

  GroupByIdLoader(SqlGroupStorage rowMapper, boolean transactional, int groupId, MetricsSink sink) {
    super(transactional);
    this.rowMapper = rowMapper;
    this.groupId = groupId;
    this.groupSink = sink;
  }

  protected void run() throws SQLException {
    PreparedStatement statement = prepareStatement("SELECT * FROM selroriaBase.groop WHERE id=?");
    statement.setInt(1, groupId);
    ResultSet rs = statement.executeQuery();
    try {
      // Only the first row is read, so the sink is called at most once.
      if (rs.next()) {
        groupSink.accept(rowMapper.readGroup(rs));
      }
    } finally {
      rs.close();
    }
  }
}
