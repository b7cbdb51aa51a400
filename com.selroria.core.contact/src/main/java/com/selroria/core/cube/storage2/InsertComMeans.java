/*
 * Database task that inserts one communication means row into selroriaBase.ComMeans, then writes
 * the generated id back into the ComMeansImpl it was given. The constructor's contactId is kept in
 * the locationId field and bound as the first value after the identity column. Device id,
 * identity, channel, priority and facet id follow it. The three JDBC objects are closed in
 * finally, in reverse order of creation.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.ComMeansImpl;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class InsertComMeans extends DatabaseTask
{
    final ComMeansDbStorage comMeansStorage;
    private final int locationId;
    private final ComMeansImpl comMeans;

    InsertComMeans(ComMeansDbStorage mapper, boolean transactional, int contactId, ComMeansImpl comMeans)
    {
        super(transactional);
        this.comMeansStorage = mapper;
        this.locationId = contactId;
        this.comMeans = comMeans;
    }

    @Override
    @SneakyThrows
    protected void run()
    {
        PreparedStatement insertComMeansStatement = null;
        PreparedStatement selStmt = null;
        ResultSet res = null;
        try
        {
            // The positional insert depends on the table's column order: DEFAULT fills the
            // identity column, then the six placeholders follow in the order bound below.
            insertComMeansStatement = this.prepareStatement("insert into selroriaBase.ComMeans values (DEFAULT, ?, ?, ?, ?, ?, ?)");
            insertComMeansStatement.setInt(1, locationId);
            insertComMeansStatement.setInt(2, comMeans.getDeviceId());
            insertComMeansStatement.setString(3, comMeans.getIdentity());
            insertComMeansStatement.setInt(4, comMeans.getChannel());
            insertComMeansStatement.setInt(5, comMeans.getPriority());
            insertComMeansStatement.setInt(6, comMeans.getFacetId());
            insertComMeansStatement.execute();
            //Get the id of the most recently added ComMeans
            selStmt = this.prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.ComMeans");
            // IDENTITY_VAL_LOCAL() gives the last identity generated on the current connection, so
            // this must run on the connection that did the insert, and before any further insert.
            // Selecting it FROM the table returns the same value once per row.
            res = selStmt.executeQuery();
            // The table holds at least the row just inserted, so a first row is present to read.
            res.next();
            // run returns nothing, so the caller learns the generated id only through this setter
            // on its own ComMeansImpl.
            comMeans.setId(res.getInt(1));
        }
        finally
        {
            // Each close sits in its own try, so a failing close still lets the later ones run and
            // does not mask an exception from the body.
            if (res != null)
            {
                try
                {
                    res.close();
                }
                catch (Exception e)
                {
                }
            }
            if (selStmt != null)
            {
                try
                {
                    selStmt.close();
                }
                catch (Exception e)
                {
                }
            }
            if (insertComMeansStatement != null)
            {
                try
                {
                    insertComMeansStatement.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
