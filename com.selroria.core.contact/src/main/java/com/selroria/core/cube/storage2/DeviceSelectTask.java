/*
 * Reads every device row sorted by label and passes each one to the consumer as a DeviceData
 * holding its id, label and type.
 */
package com.selroria.core.cube.storage2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.DeviceData;

class DeviceSelectTask extends DatabaseTask {
    private MetricsSink consumer;

    final DeviceTableStorage owner;

    DeviceSelectTask(DeviceTableStorage parent, boolean transactional, MetricsSink consumer) {
        super(transactional);

        this.owner = parent;
        this.consumer = consumer;
    }

    protected void run() throws SQLException {
        PreparedStatement statement = null;
        ResultSet results = null;

        try
        {
            statement = prepareStatement("SELECT * FROM selroriaBase.device ORDER BY deviceLabel");

            results = statement.executeQuery();

            // Rows reach the consumer one at a time in label order while the result set is still
            // open; an empty table means the consumer is never called.
            while (results.next())
            {
                DeviceData data = new DeviceData(results.getInt("id"),
                            results.getString("deviceLabel"),
                            results.getInt("deviceType"));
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
