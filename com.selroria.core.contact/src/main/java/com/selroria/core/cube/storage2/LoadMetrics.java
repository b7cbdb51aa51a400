/*
 * Reads every row of the ComMetrics table and hands each to a MetricsSink as a fresh
 * ComMeansDataImpl, in the order the query returns them. Nothing is collected here; the consumer
 * decides what to keep, and an empty table means accept is never called.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.ComMeansDataImpl;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import lombok.SneakyThrows;

/**
 * Service for loading all metrics from the database and passing them to a consumer. 
 */
class LoadMetrics extends DatabaseTask {

    final ComMetricsStorage2 metricsStore;
    
    private final MetricsSink consumer;
    
    LoadMetrics(ComMetricsStorage2 metricsStore, boolean transactional ,MetricsSink consumer) {
        super( transactional);

        this.metricsStore = metricsStore;
        this.consumer = consumer;
    }

    @SneakyThrows
    @Override
    protected void run() {
        // SQL queries and result fetching ..
        PreparedStatement statement = null;
        ResultSet rslt = null;
        
        try {
            // creating statement ..
            String sql = "SELECT * FROM selroriaBase.ComMetrics ORDER BY locationId, deviceId,  facetId, channelId";
            statement = prepareStatement( sql);
            rslt = statement.executeQuery();

            // One object per row: id, the four key ids and rtp are copied by column name, then
            // passed to accept before the next row is read.
            while( rslt.next()) {

                // create empty entity ..
                ComMeansDataImpl metrics = new ComMeansDataImpl();
                // set available attributes ..
                metrics.setId( rslt.getInt( "id"));
                metrics.setLocationId( rslt.getInt( "locationId"));
                metrics.setDeviceId( rslt.getInt( "deviceId"));
                metrics.setFacetId( rslt.getInt( "facetId"));
                metrics.setChannelId( rslt.getInt( "channelId"));
                metrics.setRtp( rslt.getInt( "rtp"));

                // add to consumer
                consumer.accept( metrics);
            }

        } finally {
            try { rslt.close(); } catch( Exception e) {}
            try { statement.close(); } catch( Exception e) {}
        }

    }

}
