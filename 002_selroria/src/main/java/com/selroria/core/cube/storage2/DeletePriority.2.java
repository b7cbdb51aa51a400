package com.selroria.core.cube.storage2;

import com.selroria.common.storage.base.jdbc.DatabaseTask;
import java.sql.PreparedStatement;
import lombok.SneakyThrows;

/**
 * Service for removing a <code>ComPriority</code> entity by its id. 
 */
class DeletePriority extends DatabaseTask {

    final ComPriorityDbStorage store;
    
    private final int id;

    DeletePriority( ComPriorityDbStorage store, boolean testMode, int id) {
        super( testMode);
        
        this.store = store;
        this.id = id;
    }

    /**
     * Removes at most the row with this id. An unknown id deletes nothing and raises no error.
     */
    @SneakyThrows
    @Override
    protected void run() {
        // SQL queries and result fetching ..
        PreparedStatement statement = null;

        try {
            // prepare statement ..
            statement = prepareStatement( "delete from selroriaBase.ComPriority where id=?");

            // fill-in statement parameters ..
            statement.setInt(1, this.id);

            // perform
            statement.execute();

        } finally {
            // If preparation failed, statement is null, and the resulting exception is swallowed.
            try { statement.close(); } catch( Exception e) {}
        }

    }

}
