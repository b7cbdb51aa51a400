/*
 * Reads every row of the Disposition table in ascending id and hands each one to the sink as a
 * DispositionImpl built from id and label, with the icon name set afterwards. The owning
 * DispositionStorage supplies the sink. This task keeps no results itself, and SQL failures leave
 * run() unwrapped.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class DispositionSelectTask
    extends com.selroria.common.storage.db.jdbc.DatabaseTask
{
    final DispositionStorage owner;
    private final com.selroria.common.storage.backend.MetricsSink consumer;
    
    DispositionSelectTask(DispositionStorage owner, boolean transactional,com.selroria.common.storage.backend.MetricsSink consumer2)
    {
        super(transactional);
        this.owner = owner;
        consumer = consumer2;
    }
    
    protected void run()
    {
        try
        {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try
            {
                // Ordering by id gives the sink rows in insertion order, so the labels seeded by
                // CreateDispositionTableTask arrive in the order they were inserted.
                stmt = prepareStatement("SELECT * FROM selroriaBase.Disposition ORDER BY id");
                for (rs = stmt.executeQuery(); rs.next();)
                {
                    com.selroria.core.cube.impl.DispositionImpl entry = new com.selroria.core.cube.impl.DispositionImpl(rs.getInt("id"),rs.getString("dispositionLabel"));
                    entry.setIconName(rs.getString("dispositionIcon"));
                    consumer.accept(entry);
                }
                
            }
            finally
            {
                // Close errors are ignored so they do not hide a query failure. The result set
                // closes before the statement.
                if (rs != null)
                try
                {
                    rs.close();
                }
                catch (Exception _ex) { }
                if (stmt != null)
                try
                {
                    stmt.close();
                }
                catch (Exception _ex) { }
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
    
    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
