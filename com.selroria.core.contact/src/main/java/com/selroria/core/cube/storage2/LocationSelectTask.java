/*
 * Reads every Location row sorted by label and passes each one to the consumer as a LocationData
 * holding its id and label.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.LocationData;

class LocationSelectTask extends DatabaseTask {
    private MetricsSink consumer;

    final LocationStorage owner;

    LocationSelectTask(LocationStorage parent, boolean transactional, MetricsSink consumer) {
        super(transactional);

        this.owner = parent;
        this.consumer = consumer;
    }

    protected void run() throws SQLException {
        PreparedStatement statement = null;
        ResultSet results = null;

        try
        {
            statement = prepareStatement("SELECT * FROM selroriaBase.Location ORDER BY LocationLabel");

            results = statement.executeQuery();

            // Rows reach the consumer one at a time in label order while the result set is still
            // open; an empty table means the consumer is never called.
            while (results.next())
            {
                LocationData data = new LocationData(results.getInt("id"),
                            results.getString("LocationLabel"));
                consumer.accept(data);
            }
        }
        finally
        {
            // The result set is closed before its statement, and close errors are ignored so they
            // cannot hide a query failure.
            if (results != null)
            {
                try { results.close();    } catch (Exception e) {}
            }
            if (statement != null)
            {
                try { statement.close();  } catch (Exception e) {}
            }
        }

    }

}
