/*
 * Database task that writes back the label of every location held in a DirtySet. It reuses one
 * prepared update keyed by id and executes it once per location. Only the label column changes.
 * The statement is closed in finally, with any close error ignored.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.Location;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.util.Collection;

class UpdateLocationLabels extends DatabaseTask
{
    final LocationStorage locationStorage;
    private final DirtySet locations;

    UpdateLocationLabels(LocationStorage storage, boolean transactional, DirtySet locations)
    {
        super(transactional);
        this.locationStorage = storage;
        this.locations = locations;
    }

    @Override
    @SneakyThrows
    protected void run()
    {
        PreparedStatement updateStatement = null;
        try
        {
            updateStatement = this.prepareStatement("update selroriaBase.Location set LocationLabel=?" +
                    "where id=?");
            // The DirtySet items are cast unchecked to Location, so an item of another type fails
            // with ClassCastException inside the loop.
            for (Location loc : (Collection<Location>) locations.getItems())
            {
                int id = loc.getId();
                // The assert only acts when assertions are enabled. Without them, a negative id is
                // still bound and executed.
                assert id >= 0;
                updateStatement.setString(1, loc.getLabel());
                updateStatement.setInt(2, id);
                // Each location runs its own execute rather than a batch. An id that matches no
                // row updates nothing and raises no error.
                updateStatement.execute();
            }
        }
        finally
        {
            if (updateStatement != null)
            {
                try
                {
                    updateStatement.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
