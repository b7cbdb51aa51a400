/*
 * Inserts one metrics row built from a ComMeansDataImpl and writes the database-generated id back
 * onto that same object, so callers see the new id only after the task has run. run executes the
 * insert with the identity column left to DEFAULT, then queries IDENTITY_VAL_LOCAL() and copies
 * the first column of the first result row into metrics.setId.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.ComMeansDataImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class ComMetricsInserter extends DatabaseTask
{
    final ComMetricsStorage2 owner;
    private final ComMeansDataImpl metrics;

    ComMetricsInserter(ComMetricsStorage2 owner, boolean transactional, ComMeansDataImpl cMetrics)
    {
        super(transactional);
        this.owner = owner;
        metrics = cMetrics;
    }

    protected void run() throws SQLException
    {
        PreparedStatement     pStmt = null;
        PreparedStatement idStmt = null;
        ResultSet rs = null;
            try
            {
                // DEFAULT lets the identity column generate the id; the five values must follow
                // the table's column order after id: locationId, deviceId, facetId, channelId, rtp.
                pStmt = prepareStatement("insert into selroriaBase.ComMetrics values (DEFAULT, ?, ?, ?, ?, ?)");
                pStmt.setInt(1, metrics.getLocationId());
                pStmt.setInt(2, metrics.getDeviceId());
                pStmt.setInt(3, metrics.getFacetId());
                pStmt.setInt(4, metrics.getChannelId());
                pStmt.setInt(5, metrics.getRtp());
                pStmt.execute();
                // This query must follow the insert. IDENTITY_VAL_LOCAL() reports the identity
                // value most recently generated by a single-row insert on this connection, so
                // reading it first would not yield this row's id.
                idStmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.ComMetrics");
                rs = idStmt.executeQuery();
                rs.next();
                metrics.setId(rs.getInt(1));
            }
            finally
            {
                // Resources close in reverse order of opening. Each close swallows its own
                // failure, so an SQLException thrown by the insert or the query still reaches the
                // caller.
                if (rs != null)
                {
                    try {rs.close();}
                    catch (Exception ignore){/* ignore */}
                }
                if (idStmt != null)
                {
                    try {idStmt.close();}
                    catch (Exception ignore){/* ignore */}
                }
                if (pStmt != null)
                {
                    try {pStmt.close();}
                    catch (Exception ignore){/* ignore */}
                }
            }
    }
}
