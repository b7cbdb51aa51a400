/*
 * Updates rows of selroriaBase.Disposition from a DirtySet. The owner and dirty set are fixed at
 * construction, and run prepares a single update statement that it rebinds and executes for each
 * item, in the order getItems returns them.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.Disposition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Writes label and icon of every disposition in the dirty set back to its row, one update
 * statement per disposition.
 */
class DispositionUpdateTask extends DatabaseTask
{
    final DispositionStorage owner;
    private final DirtySet dispositions;

    /**
     * The dirty set is read only when run executes, so it writes whatever items the set holds at
     * that moment.
     */
    DispositionUpdateTask(DispositionStorage owner, boolean transactional, DirtySet dispositions)
    {
        super(transactional);
        this.owner = owner;
        this.dispositions = dispositions;
    }

    protected void run() throws SQLException
    {
        PreparedStatement updateStmt = null;
        try
        {
            updateStmt = prepareStatement("update selroriaBase.Disposition set dispositionLabel=?, dispositionIcon=? where id=?");
            // An empty dirty set executes no update, and an id with no matching row updates
            // nothing without an error.
            for (Disposition disposition : (Collection<Disposition>) dispositions.getItems())
            {
                int id = disposition.getId();
                // Checked only when assertions are enabled.
                assert id >= 0;
                updateStmt.setString(1, disposition.getLabel());
                updateStmt.setString(2, disposition.getIconName());
                updateStmt.setInt(3, id);
                updateStmt.execute();
            }
        }
        finally
        {
            // Close errors are ignored so they cannot hide an exception thrown by an update.
            if (updateStmt != null)
                try {updateStmt.close();} catch (Exception ignore) {}
        }
    }
}
