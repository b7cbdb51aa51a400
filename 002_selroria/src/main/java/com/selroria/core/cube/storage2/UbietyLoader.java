package com.selroria.core.cube.storage2;

import com.selroria.common.storage.sql.MetricsSink;
import com.selroria.common.storage.sql.db.DatabaseTask;
import com.selroria.core.cube.impl.UbietyImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class UbietyLoader extends DatabaseTask
{
    final UbietyStorage owner;
    private final MetricsSink consumer;

    UbietyLoader(UbietyStorage anOwner, boolean anEdt, MetricsSink consumer)
    {
        super(anEdt);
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
            pStmt = prepareStatement("SELECT * FROM glynxbase.Ubiety ORDER BY id");
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                // Constructor arguments are id, location id, then disposition id.
                UbietyImpl ubiety = new UbietyImpl(
                    rs.getInt("id"),
                    rs.getInt("locationId"),
                    rs.getInt("dispositionId"));
                // A NULL description is passed on as null.
                ubiety.setText(rs.getString("description"));
                consumer.add(ubiety);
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
