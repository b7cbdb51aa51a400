/*
 * Writes the label and type of every device in a DirtySet back to the device table, reusing one
 * prepared update and rebinding its three parameters for each device, matched by id.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.Device;
import java.sql.PreparedStatement;
import java.util.Collection;
import lombok.SneakyThrows;

/**
 * Writer of updated device entities to the database. 
 */
class UpdateDevices extends DatabaseTask {

    final DeviceTableStorage store;
    
    private final DirtySet devices;

    UpdateDevices( DeviceTableStorage store,boolean transactional, DirtySet devices) {
        super( transactional);
        
        this.store = store;
        this.devices = devices; 
    }

    @SneakyThrows
    @Override
    protected void run() {
        // SQL queries and result fetching ..
        PreparedStatement statement = null;

        try {
            // create prepared statement ..
            statement = prepareStatement( 
                    "update selroriaBase.device set deviceLabel=?, deviceType=? where id=?");

            // for each device entity ..
            for( Device device : (Collection<Device>) devices.getItems()) {

                int id = device.getId();
                // Devices here must already have a stored id; the assert checks this only when
                // assertions are enabled.
                assert id >= 0;

                // fill-in statement parameters ..
                statement.setString( 1, device.getLabel());
                statement.setInt( 2, device.getType());
                // Binds the where-clause id; a device whose id matches no row updates nothing and
                // raises no error here.
                statement.setInt( 3, id);

                // perform update ..
                statement.execute();

            } // for( devices ..

        } finally {
            // Closed even when an update throws part way through the loop.
            try { statement.close(); } catch( Exception e) {}
        }
    }
}
