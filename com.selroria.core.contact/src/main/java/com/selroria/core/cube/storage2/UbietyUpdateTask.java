/*
 * run() prepares one UPDATE statement and reuses it for each item of the DirtySet, rebinding all
 * four parameters per item before executing. Items must be Ubiety objects. The id picks the row,
 * and the other fields overwrite locationId, dispositionid and description.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.util.Iterator;

/**
 * Writes every entry of the dirty set back to its row in selroriaBase.Ubiety, one update statement
 * per entry.
 */
class UbietyUpdateTask
    extends com.selroria.common.storage.db.jdbc.DatabaseTask
{
    final UbietyStorage ubietyStorage;
    private final com.selroria.common.storage.backend.DirtySet source;
    
    UbietyUpdateTask(UbietyStorage owner,boolean transactional,com.selroria.common.storage.backend.DirtySet source )
    {
        super(transactional);
        this.ubietyStorage = owner;
        this.source = source;
    }
    
    protected void run()
    {
        try
        {
            PreparedStatement updateStmt = null;
            try
            {
                // Preparing once outside the loop gives one statement per task rather than per
                // entry. It is closed in finally even when an update fails.
                updateStmt = prepareStatement("update selroriaBase.Ubiety set locationId=?, dispositionid=?, description=? where id=?");
                
                for (Iterator _it = source.getItems().iterator(); _it.hasNext(); )
                {
                    com.selroria.core.cube.Ubiety ubiety = (com.selroria.core.cube.Ubiety)_it.next();
                    int id = ubiety.getId();
                    // The check runs only with assertions enabled: a negative id raises
                    // AssertionError before that entry is written. An id of 0 passes, and an id
                    // with no row updates nothing.
                    if (!UbietyStorage.assertionsOff && !(id >= 0))
                        throw new AssertionError();
                    // locationId takes getY() and dispositionid takes getX(). An entry with getY()
                    // 3 and getX() 5 is written with locationId 3 and dispositionid 5.
                    updateStmt.setInt(1, ubiety.getY());
                    updateStmt.setInt(2, ubiety.getX());
                    updateStmt.setString(3, ubiety.getText());
                    updateStmt.setInt(4, id);
                    updateStmt.execute();
                }
                
            }
            finally
            {
                if (updateStmt != null)
                try
                {
                    updateStmt.close();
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
