/*
 * Looks up a verification row by certificate and hands at most one result to a MetricsSink. It
 * compares the certificate column, cast to VARCHAR, against a bound parameter, builds a
 * VerificationData from the first matching row and passes it to the sink. When nothing matches,
 * the sink is not called at all.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.verification.impl.VerificationData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

class FindByCertificateQuery extends StatementTask
{
	private final String key;
	private final MetricsSink listener;
    final DatabaseStorage database;
    
    FindByCertificateQuery(DatabaseStorage _database, boolean transactional, String key, MetricsSink listener)
    {
        super(transactional);
        database = _database;

    	this.key = key;
        this.listener = listener;
    }
    
    protected void execute(Statement s) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = s.getConnection().prepareStatement("SELECT * FROM selroriaBase.verification where CAST(certificate AS VARCHAR(32672))=?");
            ps.setString(1, key);
            rs = ps.executeQuery();

            // Only the first matching row is read; any further rows with the same certificate are
            // ignored.
            if (rs.next())
            {
            	VerificationData ver = new VerificationData(rs.getString("certificate"), rs.getString("token"));
                ver.setId(rs.getInt("id"));
                ver.setStatus(rs.getInt("status"));
                
            	listener.accept(ver);
            }
        }
        finally
        {
            // Errors while closing are swallowed so they cannot replace an exception thrown by the
            // query itself.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
