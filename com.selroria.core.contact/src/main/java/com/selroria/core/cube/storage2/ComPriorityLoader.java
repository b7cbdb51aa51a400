/*
 * Reads every ComPriority row, sorted by audienceId, then dispositionId, then comMetricsId, and
 * hands each one to a MetricsSink as a fresh ScheduleEntryImpl in that sorted order. An empty
 * table produces no calls to the consumer. The statement and result set are closed whether or not
 * reading fails.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.ScheduleEntryImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class ComPriorityLoader extends DatabaseTask
{
    final ComPriorityDbStorage owner;
    private final MetricsSink consumer;
    ComPriorityLoader(ComPriorityDbStorage owner, boolean transactional, MetricsSink consumer)
    {
        super(transactional);
        this.owner = owner;
        this.consumer = consumer;
    }

    protected void run() throws SQLException
    {
        PreparedStatement     pStmt = null;
        ResultSet rs = null;
            try
            {
                pStmt = prepareStatement("SELECT * FROM selroriaBase.ComPriority ORDER BY audienceId, dispositionId,  comMetricsId");
                rs = pStmt.executeQuery();
                while (rs.next())
                {
                    ScheduleEntryImpl pri = new ScheduleEntryImpl();
                    pri.setId(rs.getInt("id"));
                    // Columns map to properties as follows: audienceId to MinPriority,
                    // dispositionId to Order and comMetricsId to MaxPriority. ComPriorityUpdater
                    // writes the same properties back to the same columns, so both mappings must
                    // change together.
                    pri.setMinPriority(rs.getInt("audienceId"));
                    pri.setOrder(rs.getInt("dispositionId"));
                    pri.setMaxPriority(rs.getInt("comMetricsId"));
                    pri.setPriority(rs.getInt("priority"));
                    consumer.accept(pri);
                }
            }
            finally
            {
                if (rs != null)
                {
                    try {rs.close();}
                    catch (Exception ignore){/* ignore */}
                }
                if (pStmt != null)
                {
                    try {pStmt.close();}
                    catch (Exception ignore){/* ignore */}
                }
            }
    }
}
