package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.IComMeans;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writes each means back to its row in selroriaBase.ComMeans, one update statement per means; the
 * contact of a row stays as it is.
 */
class UpdateComMeans extends DatabaseTask
{
    final ComMeansDbStorage owner;
    private final Collection meanses;

    UpdateComMeans(ComMeansDbStorage owner, boolean transactional, Collection meanses)
    {
        super(transactional);
        this.owner = owner;
        this.meanses = meanses;
    }

    protected void run() throws SQLException
    {
        PreparedStatement updateStmt = null;
        try
        {
            // The columns as InsertComMeans writes them: the device id in ubietyId, the facet id in rtp.
            updateStmt = prepareStatement("update selroriaBase.ComMeans set ubietyId=?, identityString=?, channelId=?, priorityValue=?, rtp=? where id=?");
            for (Iterator it = meanses.iterator(); it.hasNext();)
            {
                IComMeans means = (IComMeans) it.next();
                updateStmt.setInt(1, means.getDeviceId());
                updateStmt.setString(2, means.getIdentity());
                updateStmt.setInt(3, means.getChannel());
                updateStmt.setInt(4, means.getPriority());
                updateStmt.setInt(5, means.getFacetId());
                updateStmt.setInt(6, means.getId());
                updateStmt.execute();
            }
        }
        finally
        {
            if (updateStmt != null)
                try {updateStmt.close();} catch (Exception ignore) {}
        }
    }
}
