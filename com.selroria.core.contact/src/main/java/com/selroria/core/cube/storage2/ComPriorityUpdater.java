/*
 * Writes every item of a DirtySet back to its ComPriority row by id, reusing one prepared update
 * and executing it once per item. Items whose id matches no row change nothing. An empty set
 * prepares the statement, executes nothing and closes it.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.ComPriority;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

class ComPriorityUpdater extends DatabaseTask
{
    final ComPriorityDbStorage owner;
    private final DirtySet source;

    ComPriorityUpdater(ComPriorityDbStorage owner, boolean transactional, DirtySet source)
    {
        super(transactional);
        this.owner = owner;
        this.source = source;
    }

    protected void run() throws SQLException
    {
        PreparedStatement     pStmt = null;
            
            try
            {
                pStmt = prepareStatement("update selroriaBase.ComPriority set audienceId=?, dispositionId=?, comMetricsId=?, priority=? where id=?");
                ComPriority priority;
                // The unchecked cast means an item that is not a ComPriority fails with
                // ClassCastException partway through the loop, after the earlier rows have already
                // been updated.
                for (ComPriority comPriority : (Collection<ComPriority>)source.getItems())
                {
                    priority = comPriority;
                    int id = priority.getId();
                    // This is checked only when the JVM runs with assertions enabled; otherwise a
                    // negative id is passed to the where clause as is.
                    assert id >= 0;
                    pStmt.setInt(1, priority.getMinPriority());
                    pStmt.setInt(2, priority.getOrder());
                    pStmt.setInt(3, priority.getMaxPriority());
                    pStmt.setInt(4, priority.getPriority());
                    pStmt.setInt(5, id);
                    pStmt.execute();
                }
            }
            finally
            {
                if (pStmt != null)
                {
                    try {pStmt.close();}
                    catch (Exception ignore){/* ignore */}
                }
            }
    }
}
