/*
 * Reads the whole Ubiety table in one query and streams each row, as a DispositionImpl2 with id,
 * location id, disposition id and description text, to the consumer given at construction; nothing
 * is collected or returned.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.DispositionImpl2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class UbietyLoader extends DatabaseTask
{
    final UbietyStorage owner;
    private final MetricsSink consumer;

    UbietyLoader(UbietyStorage anOwner, boolean transactional, MetricsSink consumer)
    {
        super(transactional);
        owner = anOwner;
        this.consumer = consumer;
    }

    protected void run() throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            // Rows reach the consumer in id order.
            pStmt = prepareStatement("SELECT * FROM selroriaBase.Ubiety ORDER BY id");
            // With no WHERE clause every row is read; an empty table skips the loop, so the
            // consumer is never called.
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                // Constructor arguments are id, location id, then disposition id.
                DispositionImpl2 ubiety = new DispositionImpl2(
                    rs.getInt("id"),
                    rs.getInt("locationId"),
                    rs.getInt("dispositionId"));
                // A NULL description is passed on as null.
                ubiety.setText(rs.getString("description"));
                // Each row is handed over as soon as it is built, so a consumer exception ends the
                // loop early, while the finally block still closes both resources.
                consumer.accept(ubiety);
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                    {rs.close();}
                catch (Exception ignore){/* ignore */}
            }
            if (pStmt != null)
            {
                try
                    {pStmt.close();}
                catch (Exception ignore){/* ignore */}
            }
        }
    }
}
