/*
 * Inserts one device row holding its label and type, then selects IDENTITY_VAL_LOCAL() in the same
 * task and copies the generated key back into the DeviceData with setId.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.DeviceData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import lombok.SneakyThrows;

/**
 * Writer of a new device to the database. 
 */
class InsertDevice extends DatabaseTask {

    final DeviceTableStorage store;
    
    private final DeviceData device;

    /**
     * The device is updated in place, so callers read its id after the task has run.
     */
    InsertDevice( 
            DeviceTableStorage store,boolean transactional, 
            DeviceData device) {
        
        super( transactional);
        
        this.store = store;
        this.device = device;
    }

    @SuppressWarnings("resource")
    @SneakyThrows
    @Override
    protected void run() {
        // SQL queries and result fetching ..
        PreparedStatement insert = null;
        PreparedStatement select = null;
        ResultSet rslt = null;

        ///
        ///// insert new entity
        ///
        try {
            // prepare statement ..
            insert = prepareStatement( "insert into selroriaBase.device"
                    + " values (DEFAULT, ?, ?)");

            // fill-in statement parameters ..
            insert.setString( 1, device.getLabel());
            insert.setInt( 2, device.getType());

            // perform
            insert.execute();

            // prepare statement ..
            select = prepareStatement( "select IDENTITY_VAL_LOCAL() from selroriaBase.device");

            // perform and pull ..
            rslt = select.executeQuery();
            // The cursor starts before the first row, so next() is needed before getInt(1) can
            // read the key.
            rslt.next();

            // update key
            int id = rslt.getInt( 1);

            ///// set to newly created entity
            device.setId( id);

        } finally {
            // Resources close in reverse order of creation, each in its own try, so a failure or a
            // still-null variable leaves the other closes running.
            try { rslt.close(); } catch( Exception e) {}
            try { select.close(); } catch( Exception e) {}
            try { insert.close(); } catch( Exception e) {}
        }
    }
}
