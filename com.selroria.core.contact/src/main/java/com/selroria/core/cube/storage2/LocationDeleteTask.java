/*
 * run() binds the id given at construction and executes one DELETE through the task's prepared
 * statement. Ubiety.locationId references Location with ON DELETE CASCADE, so deleting a location
 * also removes its Ubiety rows.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;

/**
 * Deletes one row of selroriaBase.Location by id.
 */
class LocationDeleteTask
    extends com.selroria.common.storage.db.jdbc.DatabaseTask
{
    final LocationStorage owner;
    private final int id;
    
    LocationDeleteTask(LocationStorage owner,boolean transactional,int id)
    {
        super(transactional);
        this.owner = owner;
        this.id = id;
    }
    
    protected void run()
    {
        try
        {
            PreparedStatement deleteStmt = null;
            try
            {
                deleteStmt = prepareStatement("delete from selroriaBase.Location where id=?");
                deleteStmt.setInt(1, id);
                // An id with no row deletes nothing and raises no error. Any SQLException leaves
                // run() with its own type.
                deleteStmt.execute();
            }
            finally
            {
                // Close failures are ignored so they cannot mask a failure from the delete.
                if (deleteStmt != null)
                try
                {
                    deleteStmt.close();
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
