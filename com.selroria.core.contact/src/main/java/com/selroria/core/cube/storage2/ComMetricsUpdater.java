/*
 * ComMetricsStorage2.updateAll creates this task as a writing task and runs it. run prepares one
 * statement, rebinds its six parameters for each dirty item and executes it, then closes the
 * statement whether or not a write fails.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.ComMetrics;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Writes every metrics entry of the dirty set back to its row in selroriaBase.ComMetrics, one
 * update statement per entry.
 */
class ComMetricsUpdater extends DatabaseTask
{
    final ComMetricsStorage2 owner;
    private final DirtySet source;

    /**
     * updateAll passes true for transactional, which goes on to DatabaseTask.
     */
    ComMetricsUpdater(ComMetricsStorage2 owner, boolean transactional, DirtySet source)
    {
        super(transactional);
        this.owner = owner;
        this.source = source;
    }

    protected void run() throws SQLException
    {
        PreparedStatement pStmt = null;
        try
        {
            pStmt = prepareStatement("update selroriaBase.ComMetrics set locationId=?, deviceId=?, facetId=?, channelId=?, rtp=? where id=?");
            // getItems is read once. An empty set prepares the statement but writes nothing, and
            // an item that is not a ComMetrics fails with ClassCastException.
            for (ComMetrics metrics : (Collection<ComMetrics>) source.getItems())
            {
                int id = metrics.getId();
                // Checked only when assertions are enabled.
                assert id >= 0;
                pStmt.setInt(1, metrics.getLocationId());
                pStmt.setInt(2, metrics.getDeviceId());
                pStmt.setInt(3, metrics.getFacetId());
                pStmt.setInt(4, metrics.getChannelId());
                pStmt.setInt(5, metrics.getRtp());
                // The id is bound last because it fills the where clause; an id with no row
                // updates nothing and raises no error here.
                pStmt.setInt(6, id);
                pStmt.execute();
            }
        }
        finally
        {
            if (pStmt != null)
            {
                // A failure on close is swallowed so it cannot replace an exception already thrown
                // by the loop.
                try {pStmt.close();}
                catch (Exception ignore){/* ignore */}
            }
        }
    }
}
