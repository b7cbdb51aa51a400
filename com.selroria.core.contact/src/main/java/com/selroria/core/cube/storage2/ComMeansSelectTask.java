/*
 * Loads the communication-means rows of one contact and pushes each one, as a ComMeansImpl, to the
 * MetricsSink given at construction. The owning ComMeansDbStorage builds the task with a contact
 * id. run() binds that id and walks the result set in ascending priorityValue, so the sink
 * receives rows in that order. Nothing is collected here; the sink decides what to keep.
 */
package com.selroria.core.cube.storage2;

import com.selroria.core.cube.impl.ComMeansImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class ComMeansSelectTask
    extends com.selroria.common.storage.db.jdbc.DatabaseTask
{
    final ComMeansDbStorage owner;
    private final int contactId;
    private final com.selroria.common.storage.backend.MetricsSink consumer;
    
    ComMeansSelectTask(ComMeansDbStorage comMeansDbStorage,boolean transactional,int id,com.selroria.common.storage.backend.MetricsSink consumer)
    {
        super(transactional);
        this.owner = comMeansDbStorage;
        this.contactId = id;
        this.consumer = consumer;
    }
    
    protected void run()
    {
        try
        {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try
            {
                // Columns are read by name below, so the table built by CreateComMeansTableTask
                // must keep these column names.
                stmt = prepareStatement("SELECT * FROM selroriaBase.ComMeans where contactId=? ORDER BY priorityValue");
                stmt.setInt(1, contactId);
                rs = stmt.executeQuery();
                
                while (rs.next()) 
                {
                    // JDBC getInt returns 0 for SQL NULL, so a row with no ubietyId, channelId or
                    // rtp reaches the sink with 0 in that field.
                    ComMeansImpl impl = new ComMeansImpl();
                    impl.setId(rs.getInt("id"));
                    impl.setIdentity(rs.getString("identityString"));
                    impl.setDeviceId(rs.getInt("ubietyId"));
                    impl.setChannel(rs.getInt("channelId"));
                    impl.setPriority(rs.getInt("priorityValue"));
                    impl.setFacetId(rs.getInt("rtp"));
                    consumer.accept(impl);
                }
                
            }
            finally
            {
                // Close failures are swallowed so they cannot replace an exception already thrown
                // from the query. The result set is closed before its statement.
                if (rs != null)
                    try{
                        rs.close();
                    }catch (Exception _ex) { }
                    
                if (stmt != null)
                try{
                    stmt.close();
                }catch (Exception _ex) { }
            }
        }
        catch (Throwable t)
        {
            // Any Throwable, including SQLException, leaves run() with its own type rather than
            // wrapped, even though run() declares no checked exceptions.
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
